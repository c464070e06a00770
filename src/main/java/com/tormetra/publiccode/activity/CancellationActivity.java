/*
 * Runs a chain of warning screens, each a new instance of this activity, sharing a step counter
 * and an activity list in GlobalState. Each screen shows the warning at the current step's index
 * and labels its button by step. "Next" raises the counter and opens another instance until step
 * 2, where it hands the screen to the registered callback instead. "Continue" finishes every
 * screen in the list and resets the counter to 0.
 */
package com.tormetra.publiccode.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tormetra.publiccode.R;
import com.tormetra.publiccode.event.InitListener;
import com.tormetra.publiccode.util.GlobalState;

public class CancellationActivity extends Activity implements View.OnClickListener {
    //定义控件
    private TextView continueText, nextText;
    /**
     * Static, so it outlives each screen and must be set before the last step is reached; if it is
     * null, "next" on the last step does nothing.
     */
    private static InitListener cancelCallback;

    public static void setCancelCallback(InitListener cancelCallback) {
        CancellationActivity.cancelCallback = cancelCallback;
    }

    //初始化控件
    private void initViews(){
        //获得控件
        continueText = (TextView) findViewById(R.id.activity_cancellation_continue);
        nextText = (TextView) findViewById(R.id.activity_cancellation_next);
        // Step 2 is the last one, so its button confirms rather than advancing.
        if(GlobalState.activeCount == 2){
            nextText.setText("确认注销");
        }else{
            nextText.setText("下一步");
        }
        //设置点击事件
        findViewById(R.id.money_back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //设置继续注销
        continueText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //关闭所有的活动
                for(int i=0;i<GlobalState.activityStack.size();i++){
                    GlobalState.activityStack.get(i).finish();
                }
                // Reset so that a new chain starts at warning 0; onDestroy only lowers the counter
                // while it is above 0, so it stays at 0.
                GlobalState.activeCount = 0;
            }
        });
        //设置下一步
        findViewById(R.id.activity_cancellation_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断是否是最后一步
                if(GlobalState.activeCount == 2){
                    // On the last step this screen stays open; closing it is left to the callback,
                    // which receives this activity.
                    if(cancelCallback != null){
                        cancelCallback.onInit(CancellationActivity.this);
                    }
                }else{
                    //跳转下一个活动
                    GlobalState.activeCount++;
                    startActivity(new Intent(CancellationActivity.this,CancellationActivity.class));
                }
            }
        });
        //设置警告语
        ((TextView)findViewById(R.id.activity_cancellation_tv)).setText(GlobalState.warningMessages[GlobalState.activeCount]);
    }

    //创建活动
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up its views.
        setContentView(R.layout.activity_cancellation);
        //初始化控件
        initViews();
        //加入到活动列表中
        GlobalState.activityStack.add(this);
    }

    //销毁活动
    @Override
    protected void onDestroy() {
        //减少当前步数
        // Each closed step lowers the counter, keeping it in step with the screens still open; the
        // first step is 0, also after "continue" has reset it. A step recreated after a
        // configuration change, such as a rotation, keeps it.
        if (!isChangingConfigurations() && GlobalState.activeCount > 0) {
            GlobalState.activeCount--;
        }
        // Removed from the list so that "continue" does not finish a screen that is already
        // destroyed.
        GlobalState.activityStack.remove(this);
        super.onDestroy();
    }

    /**
     * Nothing is wired to this method here; every click goes to the anonymous listeners set in
     * initViews.
     */
    @Override
    public void onClick(View v) {

    }
}
