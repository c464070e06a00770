/*
 * Builds a full-screen dialog anchored to the bottom, whose layout and buttons depend on the
 * integer type set on Builder before create(). Type 1 asks to open a file: names matching the text
 * extension list go to the in-app reader, and other names go to a system viewer chosen by
 * extension. Type 2 hands an archive path and name to the archive activity, type 3 shows a
 * no-resource tip, and type 4 sends the user to location settings. Extension lists come from
 * string-array resources and are matched against the file name with endsWithAny. create() reads
 * type and fileName while building, while the click handlers read fileName and filePath only when
 * pressed.
 */
package com.tormetra.publiccode.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

import com.tormetra.publiccode.R;
import com.tormetra.publiccode.filemanger.ui.activity.ZipRarFileActivity;
import com.solsatra.qpbrowser.utils.FileUtils;
import com.tormetra.publiccode.txtredbook.ui.HwTxtPlayActivity;
import com.tormetra.publiccode.util.DeviceUtils;

import java.io.File;

/**
 * Adds no behaviour of its own to BaseDialog; the constructor is protected, so code outside this
 * package and its subclasses obtains instances through Builder.create().
 */
public class OpenFileDialog extends BaseDialog {

    protected OpenFileDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }
    /**
     * 判断是否以任意一个结尾
     *
     * @param str     原字符串
     * @param strings 指定的内容,任意一个结尾即可
     */
    private static boolean endsWithAny(String str, String[] strings) {
        // Suffix matching is case-sensitive and the first hit returns early, so {".txt"} matches
        // "a.txt" but not "a.TXT". An empty array returns false, and a null str throws
        // NullPointerException as soon as there is at least one suffix to test.
        for (String s : strings) {
            if (str.endsWith(s)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Resolves an array resource by its name at runtime. getIdentifier returns 0 when no array has
     * that name, and getStringArray(0) would then throw Resources.NotFoundException.
     */
    public static int getArrayId(Context context, String arrayName) {
        Resources res = context.getResources();
        return res.getIdentifier(arrayName, "array",
                context.getPackageName());
    }

    public static class Builder {
        private Context context;// 上下文
        private int type;// 弹框类型
        private String fileName;//阅读内容名称
        private String filePath;//阅读内容绝对路径
        /**
         * Recomputed by create() for type 1 and read later by the open button's handler to choose
         * between the reader and a system viewer.
         */
        private boolean canOpenAsText = true;//判断是否以TXT阅读

        public View getView() {
            return contentView;
        }

        /**
         * Null until create() runs; getView() returns whichever layout create() inflated last.
         */
        private View contentView;
        private boolean nightMode = false;

        public Builder(Context comment) {
            this.context = comment;
        }


        public void setType(int type) {
            this.type = type;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }
        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public void setOnOpenListener(View.OnClickListener listener) {
        }

        /**
         * Inflates the layout for the current type, wires its buttons to dismiss the dialog before
         * acting, then sizes the window and the content to the screen. Each call builds a new
         * dialog and overwrites contentView.
         */
        public OpenFileDialog create() {
            OpenFileDialog dialog = new OpenFileDialog(context, R.style.Money_DialogBaseTheme);
            // This default layout is kept only when type is not 1 to 4, because every other branch
            // replaces it.
            contentView = View.inflate(context, R.layout.public_userdialog_home, null);
            // Measured once here and applied to the content view's layout params at the end of
            // create().
            int dialogWith = DeviceUtils.getScreenWidth(context);
            int dialogHeight = DeviceUtils.getScreenHeight(context);
            if (type == 1) {
                contentView = View.inflate(context, R.layout.ask_isopen_book, null);
                TextView cancelDialog = contentView.findViewById(R.id.ask_open_book_cancel);
                ImageView fileLogo = contentView.findViewById(R.id.fixed_txt_icon);
                TextView openDialog = contentView.findViewById(R.id.ask_open_book_ok);
                TextView fileTitle = contentView.findViewById(R.id.fiction_name);
                if (nightMode) {
                    openDialog.setBackgroundColor(Color.parseColor("#3347A2E0"));
                } else {
                    openDialog.setBackgroundResource(R.drawable.ask_open_book_ok_bg);
                }
                // This text-extension check decides the button label, the icon and the
                // canOpenAsText path. The array is looked up by name through getArrayId, unlike
                // the later lists, which use generated ids.
                if (endsWithAny(fileName, context.getResources().getStringArray(OpenFileDialog.getArrayId(context,"fileEndingText")))) {
                    canOpenAsText = true;
                    openDialog.setText("打开阅读");
                    fileLogo.setImageResource(R.drawable.txt);
                } else {
                    canOpenAsText = false;
                    openDialog.setText("打开文件");
                    fileLogo.setImageResource(R.drawable.icon_folder);
                }
                fileTitle.setText(fileName + "");
                openDialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View if_dialog) {
                        dialog.dismiss();
                        // The extension lists are tested in a fixed order and the first match
                        // wins, so an extension present in two arrays always takes the earlier
                        // branch. A name matching none of them falls through to the generic
                        // intent. Each branch starts its intent through
                        // DeviceUtils.startActivitySafely.
                        if (!canOpenAsText) {//不能以txt打开，调用系统方法去打开
                            File file = new File(filePath);
                            if (endsWithAny(fileName, context.getResources().getStringArray(R.array.fileEndingImage))) {//图片
                                Intent intent = FileUtils.getImageIntent(context, file);
                                DeviceUtils.startActivitySafely(context, intent);
                                return;
                            } else if (endsWithAny(fileName, context.getResources().getStringArray(R.array.fileEndingWebText))) {//web
                                Intent intent = FileUtils.getTextHtmlIntent(file);
                                DeviceUtils.startActivitySafely(context, intent);
                                return;
                            } else if (endsWithAny(fileName, context.getResources().getStringArray(R.array.fileEndingPackage))) {//包安装
                                Intent intent = FileUtils.getApkInstallIntent(context, file);
                                DeviceUtils.startActivitySafely(context, intent);
                                return;
                            } else if (endsWithAny(fileName, context.getResources().getStringArray(R.array.fileEndingAudio))) {//音频
                                Intent intent = FileUtils.getAudioIntent(context, file);
                                DeviceUtils.startActivitySafely(context, intent);
                                return;
                            } else if (endsWithAny(fileName, context.getResources().getStringArray(R.array.fileEndingVideo))) {//视频
                                Intent intent = FileUtils.getVideoIntent(context, file);
                                DeviceUtils.startActivitySafely(context, intent);
                                return;
                            } else if (endsWithAny(fileName, context.getResources().getStringArray(R.array.fileEndingPdf))) {//PDF
                                Intent intent = FileUtils.getPdfIntent(context, file);
                                DeviceUtils.startActivitySafely(context, intent);
                                return;
                            } else if (endsWithAny(fileName, context.getResources().getStringArray(R.array.fileEndingWord))) {//Word
                                Intent intent = FileUtils.getWordIntent(context, file);
                                DeviceUtils.startActivitySafely(context, intent);
                                return;
                            } else if (endsWithAny(fileName, context.getResources().getStringArray(R.array.fileEndingExcel))) {//Excel
                                Intent intent = FileUtils.getExcelIntent(context, file);
                                DeviceUtils.startActivitySafely(context, intent);
                                return;
                            } else if (endsWithAny(fileName, context.getResources().getStringArray(R.array.fileEndingPPT))) {//ppt
                                Intent intent = FileUtils.getPptIntent(context, file);
                                DeviceUtils.startActivitySafely(context, intent);
                                return;
                            } else {
                                Intent intent = FileUtils.getAnyFileIntent(file);
                                DeviceUtils.startActivitySafely(context, intent);
                                return;
                            }
                        } else {//可以以txt打开，调用阅读界面
                            // The reader starts only for a non-empty path to an existing file;
                            // anything else produces a short toast and nothing is opened.
                            if (TextUtils.isEmpty(filePath) || !new File(filePath).exists()) {
                                Toast.makeText(context, "文件不存在", Toast.LENGTH_SHORT).show();
                            } else {
                                HwTxtPlayActivity.startReading(context, filePath);
                            }
                        }
                    }
                });
                cancelDialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View cancel_dialog) {
                        dialog.dismiss();
                    }
                });
            } else if (type == 2) {//zip解压or  rar解压
                contentView = View.inflate(context, R.layout.ask_isopen_zip_or_rar_book, null);
                TextView cancelDialog = contentView.findViewById(R.id.ask_open_book_cancel);
                TextView openDialog = contentView.findViewById(R.id.ask_open_book_ok);
                TextView fileTitle = contentView.findViewById(R.id.fiction_name);
                fileTitle.setText(fileName + "");
                openDialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View viewdialog) {
                        dialog.dismiss();
                        // The archive activity receives the path and display name as extras under
                        // these two keys; no file check is made here.
                        Intent intent = new Intent(context, ZipRarFileActivity.class);
                        intent.putExtra("zipRarFilePath", filePath);
                        intent.putExtra("zipRarFileName", fileName);
                        DeviceUtils.startActivitySafely(context, intent);
                    }
                });
                cancelDialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View cancel_dialog) {
                        dialog.dismiss();
                    }
                });
            } else if (type == 3) {//暂无资源
                contentView = View.inflate(context, R.layout.resource_faile_tip, null);
                RelativeLayout tipLayout = contentView.findViewById(R.id.tips_background);
                TextView dialogTitle = contentView.findViewById(R.id.fixed_tip_no_resource);
                TextView ok_finish = (TextView) contentView.findViewById(R.id.sure_no_resource);
                // The text colour and background drawable of the tip both switch on nightMode.
                dialogTitle.setTextColor(context.getResources().getColor(nightMode ? R.color.tv_night : R.color.tv_title_color));
                tipLayout.setBackgroundResource(nightMode ? R.drawable.resource_no_tips_night : R.drawable.resource_no_tips);
                ok_finish.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
            } else if (type == 4) {//请打开定位服务
                contentView = View.inflate(context, R.layout.check_loc_service_dialog, null);
                TextView loc_service_no = contentView.findViewById(R.id.loc_service_no);
                TextView loc_service_sure = contentView.findViewById(R.id.loc_service_sure);
                TextView loc_service_tv = contentView.findViewById(R.id.loc_service_tv);
                loc_service_sure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        // Opens the system location-source settings screen so the user can enable
                        // location services.
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        DeviceUtils.startActivitySafely(context, intent);
                    }
                });
                loc_service_no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
            }
            // The window is stretched to the full screen size and pinned to the bottom edge. The
            // content view gets the screen dimensions captured at the start of create().
            Window win = dialog.getWindow();
            WindowManager.LayoutParams params = win.getAttributes();
            params.width = DeviceUtils.getScreenWidth(context);
            params.height = DeviceUtils.getScreenHeight(context);
            win.setAttributes(params);
            win.setGravity(Gravity.BOTTOM);
            dialog.setContentView(contentView, new
                    ViewGroup.LayoutParams(dialogWith, dialogHeight));
            return dialog;
        }
    }
}
