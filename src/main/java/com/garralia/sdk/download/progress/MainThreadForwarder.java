/*
 * Relays download callbacks from any thread to the main looper, where they update an optional
 * progress notification and then reach a delegate callback. Each override packs its arguments into
 * a Message with its own what code and posts it to a Handler bound to the main Looper, whose
 * callback unpacks them in posting order. Progress is posted only when the value changes from the
 * last one sent. When a notifier is present, its state is set to ready, completed or failed before
 * the delegate hears the matching event.
 */
package com.garralia.sdk.download.progress;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.io.File;

/**
 * Progress callback forwarder to the main thread.
 */
public final class MainThreadForwarder extends Callback {

    /**
     * Each what code pairs one callback with its branch in the handler, so the values must stay
     * distinct.
     */
    private static final int MSG_DOWNLOAD = 1;
    private static final int MSG_READY = 2;
    private static final int MSG_FILE = 3;
    private static final int MSG_MESSAGE = 4;
    private static final int MSG_FINISH = 5;
    private static final int MSG_CLOSE = 6;
    private static final int MSG_TITLE = 7;

    /**
     * 通知进度的处理
     */
    private ProgressNotifier view;
    /**
     * Message handler
     */
    private Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Runs on the main thread, one message at a time, in the order the overrides posted
            // them.
            switch (msg.what) {
                case MSG_DOWNLOAD:  //进度条
                    int progress = msg.arg1;
                    // The total arrives already cast to int by onProgress, since arg2 is an int
                    // field.
                    int total = msg.arg2;
                    Object type = msg.obj;
                    if (view != null) {
                        "show#1 = ".concat(String.valueOf(progress));
                        if (view.builder != null) {
                            view.prepareBuilder();
                            view.refreshContent();
                            // The bar's maximum is fixed at 100, so progress is shown as a
                            // percentage: a value of 42 fills 42 percent.
                            view.builder.setProgress(100, progress, false);
                            view.postNotification(view.notificationId);
                        }
                    }
                    long size = 0;
                    if (type != null) {
                        // obj holds the boxed long from onProgress, and parsing its text gives the
                        // same number back, for example 1048576.
                        size = Long.valueOf(type.toString());
                    }
                    delegate.onProgress(progress, total, size);
                    break;
                case MSG_READY: //准备下载
                    if (view != null) view.setState(TaskState.READY);
                    delegate.onReady();

                    break;
                case MSG_FILE: //下载文件
                    File file = (File) msg.obj;
                    if (view != null) view.setState(TaskState.COMPLETED);

                    delegate.onFile(file);
                    break;
                case MSG_MESSAGE: //下载消息
                    int code = msg.arg1;
                    Object message = msg.obj;
                    if (view != null) view.setState(TaskState.FAILED);
                    // A null message is replaced with fixed text, so the delegate always receives
                    // a non-null string.
                    if (message == null) message = "unknow exception";

                    delegate.onMessage(code, message.toString());
                    break;
                case MSG_FINISH: //下载结束
                    delegate.onFinish();
                    break;
                case MSG_CLOSE: //下载关闭
                    delegate.onClose();
                    break;
                case MSG_TITLE: //下载文件名称
                    String title = (String) msg.obj;
                    // A null or empty title leaves the notification as it is.
                    if (view != null && !TextUtils.isEmpty(title)) { //如果自定义进度显示类 有title更新则同步到里面
                        view.title = title;
                        view.prepareBuilder();
                        view.refreshContent();
                        view.postNotification(view.notificationId);
                    }
                default:
                    break;
            }
            // Returning false lets the Handler also run its own handleMessage after this callback.
            return false;
        }
    });
    /**
     * Delegate callback
     */
    private Callback delegate;

    /**
     * Create an instance of MainThreardForwarder.
     *
     * @param delegate Delegate callback
     */
    public MainThreadForwarder(Callback delegate, ProgressNotifier view) {
        // A null delegate is swapped for NOOP, so the handler can call the delegate without a null
        // check.
        if (delegate == null) {
            delegate = Callback.NOOP;
        }
        this.delegate = delegate;
        this.view = view;
    }

    @Override
    public void onClose() {
        Message msg = Message.obtain(handler, MSG_CLOSE);
        handler.sendMessage(msg);
    }

    @Override
    public void onReady() {
        Message msg = Message.obtain(handler, MSG_READY);
        handler.sendMessage(msg);
    }

    @Override
    public void onFinish() {
        Message msg = Message.obtain(handler, MSG_FINISH);
        handler.sendMessage(msg);
    }

    /**
     * 上一个进度表示
     */
    private int lastProgress;

    @Override
    public void onProgress(int progress, long total, long type) {
        // Repeated reports of the same value, such as three calls with 42, post only one message.
        if (progress != lastProgress) {
            Message msg = Message.obtain(handler, MSG_DOWNLOAD, progress, (int) total);
            msg.obj = type;
            handler.sendMessage(msg);
            lastProgress = progress;
        }
    }

    @Override
    public void onFile(File file) {
        Message msg = Message.obtain(handler, MSG_FILE, file);
        handler.sendMessage(msg);
    }

    @Override
    public void onMessage(int code, String message) {
        // The code goes in arg1 and the text in obj, which is where the MSG_MESSAGE branch reads
        // them.
        Message msg = Message.obtain(handler, MSG_MESSAGE);
        msg.arg1 = code;
        msg.obj = message;
        handler.sendMessage(msg);
    }
}
