/*
 * Shows five quick-suggestion labels from input_quick_view and sends the text of a tapped label to
 * a SuggestionListener. All three constructors run initView, which inflates the layout and
 * attaches one click handler per label. Each handler reads the label's text at click time, so
 * changes made after setup are what the listener gets. release only hides the view.
 */
package com.solsatra.qpbrowser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.adblockplus.libadblockplus.R;

public class InputQuickView extends RelativeLayout {

    private Context context;
    private TextView suggestion1;
    private TextView suggestion2;
    private TextView suggestion3;
    private TextView suggestion4;
    private TextView suggestion5;

    public InputQuickView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }
    /**
     * The layout must contain suggestion1 to suggestion5; each is looked up once, and each gets a
     * handler.
     */
    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.input_quick_view, this);
        suggestion1 = findViewById(R.id.suggestion1);
        suggestion2 = findViewById(R.id.suggestion2);
        suggestion3 = findViewById(R.id.suggestion3);
        suggestion4 = findViewById(R.id.suggestion4);
        suggestion5 = findViewById(R.id.suggestion5);
        suggestion1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps made before setOnButtonClickListener is called are dropped silently.
                if (listener!=null){
                    listener.onSuggestionClick(suggestion1.getText().toString());
                }
            }
        });
        suggestion2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener!=null){
                    listener.onSuggestionClick(suggestion2.getText().toString());
                }
            }
        });
        suggestion3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener!=null){
                    listener.onSuggestionClick(suggestion3.getText().toString());
                }
            }
        });
        suggestion4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener!=null){
                    listener.onSuggestionClick(suggestion4.getText().toString());
                }
            }
        });
        suggestion5.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener!=null){
                    listener.onSuggestionClick(suggestion5.getText().toString());
                }
            }
        });
    }
    public InputQuickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public InputQuickView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Only hides the view; the listener and the label texts stay in place.
     */
    public void release(){
        setVisibility(GONE);
    }

    /**
     * A single listener is held, and setting a new one replaces the previous one.
     */
    private SuggestionListener listener;
    public interface SuggestionListener {
        void onSuggestionClick(String suggestion);
    }
    public void setOnButtonClickListener(SuggestionListener listener) {
        this.listener = listener;
    }
}
