/*
 * Builds full-screen dialogs of three kinds from a type code: an image-loading prompt with three
 * clickable texts, a two-button bookmark confirmation, and a filename editor. Builder collects the
 * type, night mode and listeners, and build then inflates the layout, colours it for day or night
 * and wires the buttons. Type, night, click listener and default text are used at build time, so
 * they must be set before build. The choice listener and input callback are read only when a
 * button is tapped.
 */
package com.tormetra.publiccode.util;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tormetra.publiccode.R;
import com.tormetra.publiccode.view.BaseDialog;

public class PromptDialog extends BaseDialog {
    public PromptDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        initWindow();
    }

    /**
     * Removes decor padding and makes the window centred and matching the parent in both
     * directions, so the inflated layout controls the visible area.
     */
    private void initWindow() {

        Window window = this.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.CENTER;
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.MATCH_PARENT;
        //设置显示位置
        window.setAttributes(wl);

    }

    /**
     * Static, so all dialogs and builders share it. The filename dialog's buttons call whichever
     * callback was set last, at tap time.
     */
    private static Builder.InputCallback inputCallback;
    /**
     * Also static. build reads it once for type 3 to fill the edit box.
     */
    private static String defaultText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public static class Builder {

        private Context context;
        /**
         * On a fresh builder, 0 matches no case, so build sets no content view.
         */
        private int type;
        private boolean night;
        private View view;
        private View.OnClickListener clickListener;
        public Builder(Context context) {
            this.context = context;
        }

        public PromptDialog build() {
            int style = R.style.MyDialogStyle;
            // Type 3, the only layout with a text field, gets its own style.
            if (type == 3){
                style = R.style.MyDialogkeyboardStyle;
            }
            PromptDialog dialog = new PromptDialog(context, style);
            switch (type) {
                case 1:
                    view = View.inflate(context,R.layout.no_image_dialog_bg,null);
                    LinearLayout linearLayout = view.findViewById(R.id.linear_no_image_home);
                    int colorId = night ? R.color.colorBlack : R.color.colorWhite;
                    linearLayout.setBackgroundColor(context.getResources().getColor(colorId));
                    TextView tv_no_image_canle = view.findViewById(R.id.tv_no_image_canle);
                    TextView tv_bottom_image_4g = view.findViewById(R.id.tv_bottom_image_4g);
                    TextView tv_bottom_image_no = view.findViewById(R.id.tv_bottom_image_no);
                    tv_bottom_image_4g.setBackgroundResource(night ? R.drawable.popupwindow_selector_night : R.drawable.popupwindow_selector);
                    tv_bottom_image_no.setBackgroundResource(night ? R.drawable.popupwindow_selector_night : R.drawable.popupwindow_selector);
                    // At night the same colour is used with alpha 0x80 instead of 0xFF, about half
                    // opacity.
                    tv_bottom_image_4g.setTextColor(night ? Color.parseColor("#8056A68D") : Color.parseColor("#FF56A68D"));
                    tv_bottom_image_no.setTextColor(night ? Color.parseColor("#8056A68D") : Color.parseColor("#FF56A68D"));
                    // All three texts share one listener, which is captured here. It must be set
                    // before build and can tell the texts apart by view id.
                    tv_no_image_canle.setOnClickListener(clickListener);
                    tv_bottom_image_4g.setOnClickListener(clickListener);
                    tv_bottom_image_no.setOnClickListener(clickListener);
                    break;
                case 2:
                    view = View.inflate(context,R.layout.addbookmark_prompt_view,null);
                    RelativeLayout relativeLayout = view.findViewById(R.id.relative_addbookmark_prompt_home);
                    TextView tv_exit_title = view.findViewById(R.id.tv_addbookmark_title);
                    relativeLayout.setBackgroundResource(night ? R.drawable.fiction_exit_bg_night : R.drawable.fiction_exit_bg);
                    tv_exit_title.setTextColor(context.getResources().getColor(night ? R.color.white : R.color.tv_setting_day));
                    TextView tv_exit_ok = view.findViewById(R.id.tv_fiction_dialog_ok);
                    TextView tv_exit_no = view.findViewById(R.id.tv_fiction_dialog_no);
                    int fictionBgNight = night ? R.color.fiction_view_bg_night : R.color.fiction_exit_n;
                    View view_hor = view.findViewById(R.id.view_hor);
                    View view_ver = view.findViewById(R.id.view_ver);
                    view_hor.setBackgroundResource(fictionBgNight);
                    view_ver.setBackgroundResource(fictionBgNight);
                    tv_exit_no.setBackgroundResource(night ? R.drawable.exit_left_btn_bg_night : R.drawable.exit_left_btn_bg);
                    tv_exit_ok.setBackgroundResource(night ? R.drawable.exit_right_btn_bg_night : R.drawable.exit_right_btn_bg);
                    tv_exit_no.setTextColor(context.getResources().getColor(night ? R.color.fiction_exit_n_night : R.color.fiction_exit_n));
                    tv_exit_ok.setTextColor(context.getResources().getColor(night ? R.color.fiction_exit_y_night : R.color.fiction_exit_y));
                    tv_exit_no.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // choiceListener is read on tap, so it can be set after build.
                            // tv_exit_no sends 0 and tv_exit_ok sends 1.
                            if (choiceListener != null){
                                choiceListener.onChoice(0);
                            }
                        }
                    });
                    tv_exit_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (choiceListener != null){
                                choiceListener.onChoice(1);
                            }
                        }
                    });
                    break;
                case 3:
                    view = View.inflate(context,R.layout.edit_filename_view,null);
                    final EditText editText = view.findViewById(R.id.edit_download_filename);
                    Button btn_cancal = view.findViewById(R.id.btn_download_filename_cancal);
                    Button btn_exit = view.findViewById(R.id.btn_download_filename_exit);
                    btn_cancal.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Cancel reports type 0 with empty text. The static callback is looked
                            // up at tap time.
                            inputCallback.onInput(0,"");
                        }
                    });
                    btn_exit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Confirm reports type 1 with the trimmed text.
                            inputCallback.onInput(1,editText.getText().toString().trim());
                        }
                    });
                    editText.setText(defaultText);
                    String tmpString = editText.getText().toString().trim();
                    // Selects the name without its extension: "report.pdf" selects 0 to 6, which
                    // is "report". Text with no dot, a leading dot as in ".cfg", or empty text
                    // selects everything.
                    if(TextUtils.isEmpty(tmpString) || tmpString.indexOf(".") <=0){
                        editText.setSelection(0, tmpString.length());
                    }else{
                        editText.setSelection(0, tmpString.lastIndexOf("."));
                    }

                    break;
            }

            // If no layout was inflated, the dialog is returned without a content view.
            if(view != null) {
                dialog.setContentView(view);
            }

            return dialog;
        }

        public Builder setType(int type){
            // Only this setter returns the builder for chaining; the other setters return void.
            this.type = type;
            return this;
        }

        public void setDefaultText(String def){
            // Writes the static field, so it also sets the starting text of any later filename
            // dialog.
            defaultText = def;
        }
        public void setInputCallback(InputCallback input){
            inputCallback = input;
        }
        public void setNight(boolean night){
            this.night = night;
        }
        public void setClickListener(View.OnClickListener clickListener){
            this.clickListener = clickListener;
        }


      public interface InputCallback{
            /**
             * type is 0 for cancel and 1 for confirm, and content is empty on cancel.
             */
            void onInput(int type,String content);
        }
          public interface ChoiceListener {
            /**
             * choice is 0 or 1, as sent by the bookmark dialog's buttons.
             */
            void onChoice(int choice);
        }

        private ChoiceListener choiceListener;
        public void setChoiceListener(ChoiceListener choiceListener) {
            this.choiceListener = choiceListener;
        }

    }

}
