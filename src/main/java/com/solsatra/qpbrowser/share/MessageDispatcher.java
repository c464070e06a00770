/*
 * Process-wide dispatcher that turns integer message codes into UI actions on the main thread.
 * init must run first, since getInstance returns null until then. The first init builds the
 * handler on the given context's main looper, and later calls only swap the controller. Callers
 * post codes through the three send methods, and the handler maps each code to a toast, a media
 * scan or a controller call. Unknown codes are dropped.
 */
package com.solsatra.qpbrowser.share;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.solsatra.qpbrowser.R;
import com.solsatra.qpbrowser.core.controller.BrowserController2;
import com.solsatra.qpbrowser.entity.UrlEntity2;
import com.solsatra.qpbrowser.utils.AppConstants;
import com.solsatra.qpbrowser.utils.PreferenceStore;
import com.solsatra.qpbrowser.utils.mediascan.MediaScanHelper;

public class MessageDispatcher {
    private Handler handler;
    private BrowserController2 controller;
    private Context context;

    /**
     * A static reference, so the first context is held for the process lifetime.
     */
    private static MessageDispatcher instance;

    @SuppressLint("HandlerLeak")
    private MessageDispatcher(BrowserController2 controller, Context context) {
        this.controller = controller;
        this.context = context;
        // Bound to the main looper so handleMessage runs on the UI thread whatever thread sends.
        this.handler = new Handler(this.context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {
                    // 下载失败
                    case R.integer.MSG_WHAT_DOWNLOAD_ERROR:
                        Toast.makeText(context, context.getString(R.string.download_fail), Toast.LENGTH_SHORT).show();
                        break;
                    case R.integer.MSG_WHAT_BEGIN_DOWNLOAD:
                        MessageDispatcher.this.controller.showSearchBarGone();
                        break;
                    // 图片已保存
                    case R.integer.MSG_WHAT_DOWNLOAD_SUCCESS:
                        PreferenceStore.setShowImgNotice(context, true);
                        // msg.obj must be a UrlEntity2, or the cast throws. Its url is appended to
                        // AppConstants.appDirPath with no separator added, giving the file path
                        // handed to the media scanner.
                        UrlEntity2 entry = (UrlEntity2) msg.obj;
                        Toast.makeText(context, context.getString(R.string.picture_saved), Toast.LENGTH_SHORT).show();
                        MediaScanHelper.notifyMediaScanner(context, AppConstants.appDirPath + entry.getUrl());
                        MessageDispatcher.this.controller.getView().showSearch();
                        break;
                    // A second back press within two seconds
                    case R.id.tip_icon_shy:
                        MessageDispatcher.this.controller.closeAll();
                        break;
                    case 2131427343:
                        MessageDispatcher.this.controller.showAddressBar();
                        break;
                    // Two seconds after the first back press
                    case R.id.tip_icon_shytc:
                        MessageDispatcher.this.controller.pauseView();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    public static MessageDispatcher getInstance() {
        return instance;
    }

    public static void init(BrowserController2 controller, Context context) {
        if (instance == null) {
            instance = new MessageDispatcher(controller, context);
        } else {
            // Only the controller is replaced; toasts and strings still use the context from the
            // first call.
            instance.controller = controller;
        }
    }

    public void sendEmpty(int what) {
        handler.sendEmptyMessage(what);
    }

    public void sendEmptyDelayed(int what, long delayMillis) {
        handler.sendEmptyMessageDelayed(what, delayMillis);
    }

    public void sendMessage(Message msg) {
        handler.sendMessage(msg);
    }
}
