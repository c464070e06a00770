/*
 * Gives the shared splash base activity its splash layout and the view that holds its content;
 * onCreate adds nothing to the base behavior.
 */
package com.solsatra.qpbrowser;

import android.os.Bundle;
import android.view.ViewGroup;

import com.tormetra.publiccode.SplashCommonActivity;

public class SplashAdActivity extends SplashCommonActivity {

    @Override
    public int getLayoutResId() {
        return R.layout.activity_splash;
    }

    @Override
    public ViewGroup getSplashContainer() {
        return (ViewGroup) findViewById(R.id.splashContainer);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
