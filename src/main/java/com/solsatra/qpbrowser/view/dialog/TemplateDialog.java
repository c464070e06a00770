/*
 * Builds full-screen BaseDialog instances from one of several layouts chosen by a type number on
 * the Builder. The caller sets type, plus subType, the selection and a click listener where
 * needed, then calls build. build inflates the matching layout, wires its buttons to that single
 * listener, and sizes both the window and the content to the screen. The dialog has no logic of
 * its own; the caller tells buttons apart by view id in the listener. A type outside 1 to 6 keeps
 * the default public_userdialog_home layout with no listener attached.
 */
package com.solsatra.qpbrowser.view.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.StyleRes;

import com.tormetra.publiccode.util.DeviceUtils;
import com.tormetra.publiccode.view.BaseDialog;

import org.adblockplus.libadblockplus.R;
import org.jsoup.select.Elements;

public class TemplateDialog extends BaseDialog {

    /**
     * Protected, so code outside this package and its subclasses gets instances only through
     * Builder.build.
     */
    protected TemplateDialog(Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    /**
     * 静态内部类，用于构造 TemplateDialog
     */
    public static class Builder {

        /**
         * Builder fields are read only in build, so each setter must run before it; calling build
         * again makes a new dialog from the same settings.
         */
        private Context context;
        private View.OnClickListener clickListener;

        /**
         * 弹窗样式，4 删除书签 5 删除文件夹和书签
         */
        private int type;
        private int subType;
        /**
         * Only type 5 reads folders and bookmarks, so setSelection must come before build for that
         * type or size() is called on null.
         */
        private Elements folders;
        private Elements bookmarks;

        private View contentView;

        public Builder(Context context) {

            this.context = context;
        }

        /**
         * 建造 Dialog
         *
         * @return Dialog
         */
        public TemplateDialog build() {

            TemplateDialog resultDialog = new TemplateDialog(context, R.style.Money_DialogBaseTheme);

            // Default content, replaced by the branches below for types 1 to 6.
            contentView = View.inflate(context, R.layout.public_userdialog_home, null);
            int screenWidth = DeviceUtils.getScreenWidth(context);
            int screenHeight = DeviceUtils.getScreenHeight(context);

            if (type == 1) {
                contentView = View.inflate(context, R.layout.public_userdialog_yaoqinghuodong, null);
                ImageView noImage = contentView.findViewById(R.id.dialog_ad_close_img);

                TextView yaoqingText = contentView.findViewById(R.id.dialog_yaoqing_text);

                // The listener is read at build time; if setClickListener was never called, these
                // views get a null handler.
                noImage.setOnClickListener(clickListener);
                yaoqingText.setOnClickListener(clickListener);

            } else if (type == 2) {
                contentView = View.inflate(context, R.layout.public_userdialog_zhifubao, null);

                ImageView noTitset = contentView.findViewById(R.id.dialog_zhifubao_no_title);

                TextView moban = contentView.findViewById(R.id.content_zhifubao_btbottom);
                TextView zhifubao = contentView.findViewById(R.id.content_zhifubao_text);
                moban.setOnClickListener(clickListener);
                zhifubao.setOnClickListener(clickListener);
                noTitset.setOnClickListener(clickListener);

            } else if (type == 3) {

                contentView = View.inflate(context, R.layout.public_userdialog_dongguejinqu, null);
                TextView noId = contentView.findViewById(R.id.public_content_guanbi);
                TextView ok = contentView.findViewById(R.id.public_content_zhifubao_guanbi);

                ok.setOnClickListener(clickListener);
                noId.setOnClickListener(clickListener);
            } else if (type == 4){//删除书签

                contentView = View.inflate(context, R.layout.public_userdialog_kawanbi, null);

                TextView quxiao = contentView.findViewById(R.id.public_content_ts_quxiao);
                TextView queding = contentView.findViewById(R.id.public_content_ts_queding);

                TextView moshi = contentView.findViewById(R.id.public_content_ksmsh);

                // subType picks the message: 0, 1, 2 and 4 each have their own text, and any other
                // value, such as 3, keeps the layout's text.
                if(subType == 0){
                    moshi.setText("确定要删除选中的收藏网址？");
                }else if(subType == 1){
                    moshi.setText("确定要删除文件夹及文件夹内的收藏网址？");
                }else if(subType == 2){
                    moshi.setText("确定要删除选中的文件夹和收藏网址？");
                }else if(subType == 4){
                    moshi.setText("确定要删除选中的书签？");
                }
                queding.setOnClickListener(clickListener);
                quxiao.setOnClickListener(clickListener);

            } else if (type == 5) {//删除文件夹和书签

                contentView = View.inflate(context, R.layout.public_userdialog_xiaohuijine, null);

                TextView quxiao = contentView.findViewById(R.id.public_content_xh_quxiao);
                TextView queding = contentView.findViewById(R.id.public_content_xh_queding);

                TextView moshi = contentView.findViewById(R.id.public_content_ksmsh);

                // Built from the two selection sizes; e.g. 2 folders and 5 bookmarks give
                // "2个文件夹，5个收藏网址".
                moshi.setText(folders.size()+"个文件夹，"+bookmarks.size()+"个收藏网址");

                queding.setOnClickListener(clickListener);
                quxiao.setOnClickListener(clickListener);

            }else if(type == 6){
                contentView = View.inflate(context, R.layout.complain_userdialog, null);

                TextView quxiao = contentView.findViewById(R.id.content_ts_quxiao);
                TextView queding = contentView.findViewById(R.id.content_ts_queding);

                quxiao.setOnClickListener(clickListener);
                queding.setOnClickListener(clickListener);

            }

            // Window attributes and content layout params both use the full screen width and
            // height, so the dialog covers the whole display.
            Window window = resultDialog.getWindow();
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.width = DeviceUtils.getScreenWidth(context);
            wl.height = DeviceUtils.getScreenHeight(context);
            window.setAttributes(wl);
            resultDialog.setContentView(contentView, new ViewGroup.LayoutParams(screenWidth, screenHeight));

            return resultDialog;
        }

        /**
         * Type 4 takes its message from setSubType and type 5 from setSelection.
         */
        public void setType(int type) {
            this.type = type;
        }

        /**
         * The parameter is named type, but the value is stored in subType.
         */
        public void setSubType(int type) {
            this.subType = type;
        }


        /**
         * @param folders  选中的要删除选中的文件夹
         * @param bookmarks 选中的要删除的收藏网址
         */
        public void setSelection(Elements folders, Elements bookmarks) {
            this.folders = folders;
            this.bookmarks = bookmarks;
        }



        /**
         * 设置点击监听器
         */
        public void setClickListener(View.OnClickListener clickListener) {

            this.clickListener = clickListener;
        }
    }
}
