/*
 * Shows the device's saved images in a grid and lets the user select, share or delete them. A pool
 * thread loads the list and replaces images, then posts a message to the main-thread handler. The
 * handler hands the list to PhotoAdapter, switches between the grid and the empty view, and leaves
 * edit mode. A long press or the edit button enters edit mode, where the adapter tracks the
 * selection and this class keeps allSelected and selectedPositions in step with it for the
 * select-all, share and delete buttons. Every delete is followed by a fresh load, so the grid is
 * rebuilt from the files still on disk.
 */
package com.solsatra.qpbrowser;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tormetra.publiccode.bean.ImageSys;
import com.tormetra.publiccode.util.DeviceUtils;
import com.solsatra.qpbrowser.adapter.PhotoAdapter;
import com.solsatra.qpbrowser.utils.ImageFiles;
import com.solsatra.qpbrowser.utils.ThreadPoolManager;
import com.solsatra.qpbrowser.view.dialog.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

import org.adblockplus.libadblockplus.R;

public class PhotoActivity extends RootActivity {

    /**
     * Each load replaces this list rather than changing it, and messages 1 and 2 hand the new list
     * to the adapter.
     */
    private List<ImageSys> images = new ArrayList<ImageSys>();
    private TextView selectAllText, cancelText, shareText, editText;
    /**
     * Only message 4 refreshes this, by taking the adapter's list, so select-all taps and leaving
     * edit mode do not change it.
     */
    private List<Integer> selectedPositions = new ArrayList<>();
    /**
     * Filled from the adapter when a delete is confirmed, so the files removed are the ones
     * selected at that moment.
     */
    private List<ImageSys> selectedImages = new ArrayList<>();
    private LinearLayout optionLayout;
    private LinearLayout bottomLayout;
    private GridView gridView;
    private View emptyView;
    private PhotoAdapter adapter;
    private ProgressDialog progressDialog;
    /**
     * handler,主线程的
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    adapter.setData(images);
                    gridView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    // Leaving edit mode after each load clears any selection that referred to
                    // positions in the old list.
                    exitEditMode();
                    progressDialog.dismiss();
                    break;
                case 2:
                    adapter.setData(images);
                    gridView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    // With nothing left, the share and delete buttons are greyed out and made
                    // unclickable.
                    resetSelectAll();
                    exitEditMode();
                    progressDialog.dismiss();
                    break;
                case 3:
                    progressDialog.dismiss();
                    break;
                case 4:
                    selectedPositions.clear();
                    selectedPositions = adapter.getSelectItems();
                    if (selectedPositions.size() > 0) {
                        // 更新按钮状态
                        allSelected = selectedPositions.size() == images.size();
                        updateSelectButtons(allSelected, true);
                    } else {
                        // With no selection the buttons go back to their initial state, with share
                        // and delete disabled.
                        allSelected = false;
                        resetSelectAll();
                    }
                    break;
                case 7:
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), getString(R.string.image_delete_success), Toast.LENGTH_SHORT).show();
                    // The reload rebuilds the grid without the deleted files, and message 1 or 2
                    // then also leaves edit mode.
                    loadImages();
                    break;
                case 8:
                    ImageSys imageDelete = (ImageSys) msg.getData().getSerializable("photoDelete");
                    // The file is deleted here on the main thread before the reload is queued, so
                    // the listing no longer includes it.
                    ImageFiles.deleteImage(imageDelete, PhotoActivity.this);
                    Toast.makeText(getApplicationContext(), getString(R.string.image_delete_success), Toast.LENGTH_SHORT).show();
                    loadImages();
                    break;
                default:
                    break;
            }
        }
    };

    private void loadImages() {
        // Listing runs on the shared pool so that scanning files stays off the main thread; only
        // the posted message touches views.
        ThreadPoolManager.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                List<ImageSys> list = ImageFiles.listImages(PhotoActivity.this);
                // A null listing becomes an empty list, so images is never null after a load and
                // the emptiness check below decides between messages 1 and 2.
                images = null != list ? list : new ArrayList<ImageSys>();
                if (null != images && images.size() > 0) {
                    handler.sendEmptyMessage(1);
                } else {
                    handler.sendEmptyMessage(2); // 空images
                }
            }
        });
    }

    /**
     * True only while every image is selected. It is flipped by the select-all button, recomputed
     * in message 4 and cleared when edit mode ends.
     */
    private boolean allSelected = false;

    /**
     * 重置全选, 恢复初始状态
     */
    private void resetSelectAll() {
        // Passing false for both restores the select-all label and greys out and disables share
        // and delete.
        updateSelectButtons(false, false);
    }

    /**
     * 更新按钮状态
     *
     * @param selectedAll // 是否全部选中
     */
    private void updateSelectButtons(boolean selectedAll, boolean isChecked) {
        // selectedAll only picks the label. isChecked decides whether share and delete use the
        // active colour and are clickable. Colours come from the night-mode palette when
        // BrowserApplication.isNightMode is set.
        selectAllText.setText(selectedAll ? "取消全选" : "全选");// 状态设置
        selectAllText.setTextColor(getResources().getColor((BrowserApplication.isNightMode) ? R.color.nightmode_text_color : R.color.tv_title_color));// 状态设置
        shareText.setTextColor(isChecked ? getResources().getColor((BrowserApplication.isNightMode) ? R.color.nightmode_text_color : R.color.tv_title_color) : getResources().getColor(
        BrowserApplication.isNightMode ? R.color.nightmode_text_hint_color : R.color.download_tv_shape_n));
        shareText.setClickable(isChecked);
        cancelText.setTextColor(isChecked ? getResources().getColor((BrowserApplication.isNightMode) ? R.color.nightmode_text_color : R.color.tv_title_color) : getResources().getColor(
        BrowserApplication.isNightMode ? R.color.nightmode_text_hint_color : R.color.download_tv_shape_n));
        cancelText.setClickable(isChecked);
    }

    private void initViews() {
        initBaseViews();
        gridView = findViewById(R.id.grid);
        emptyView = findViewById(R.id.empty);
        // The adapter starts on the empty initial list and only gets data through setData in
        // messages 1 and 2.
        adapter = new PhotoAdapter(this, images, gridView, handler);
        adapter.setItemLongClickInterface(new PhotoAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick() {
                // A long press can only enter edit mode; it never leaves it.
                if (!isEditing) {
                    enterEditMode();
                }
            }
        });
        gridView.setAdapter(adapter);
        selectAllText = findViewById(R.id.linear_download_select_all);
        selectAllText.setOnClickListener(clickListener);
        shareText = findViewById(R.id.linear_select_download_shape);
        shareText.setOnClickListener(clickListener);
        shareText.setVisibility(View.VISIBLE);
        cancelText = findViewById(R.id.linear_download_cancel);
        cancelText.setOnClickListener(clickListener);
        editText = findViewById(R.id.tv_media_edit);
        editText.setText("编辑");
        editText.setOnClickListener(clickListener);
        editText.setVisibility(View.VISIBLE);
        bottomLayout = (LinearLayout) findViewById(R.id.linear_download_bottom_bac);
        // The bottom action bar stays hidden until edit mode shows it.
        bottomLayout.setVisibility(View.GONE);
        // 选项布局
        optionLayout = (LinearLayout) findViewById(R.id.linear_download_option_home);
        ((RelativeLayout) findViewById(R.id.relative_download_path_home)).setVisibility(View.GONE);
        // Like the hardware back key in onKeyDown, this control first leaves edit mode and closes
        // the activity only when not editing.
        findViewById(R.id.backLay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEditing) {
                    exitEditMode();
                } else {
                    PhotoActivity.this.finish();
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_photo;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    PhotoActivity.this.finish();
                    break;
                case R.id.linear_download_select_all:
                    // The buttons and the adapter are updated together, then notifyDataSetChanged
                    // redraws every cell. allSelected flips last, so the next tap takes the other
                    // branch.
                    if (!allSelected) { // 先全选
                        updateSelectButtons(true, true); // UI更新
                        adapter.setAllSetlect(images); // 数据更新
                        adapter.notifyDataSetChanged(); // adapter数据更新,重新生成了视图
                        allSelected = true;
                    } else {
                        resetSelectAll(); // UI复原,按钮
                        adapter.setAllUnselect(images); // 全不选
                        adapter.notifyDataSetChanged(); // adapter数据更新,重新生成了视图
                        allSelected = false;
                    }
                    break;
                case R.id.linear_select_download_shape:
                    shareSelected();
                    break;
                case R.id.linear_download_cancel:
                    // The button with this id deletes rather than cancels. Confirming deletes the
                    // adapter's current selection on the main thread and queues message 7, which
                    // closes the progress dialog and reloads.
                    ConfirmDialog deleteConfirm = new ConfirmDialog(PhotoActivity.this,
                            new ConfirmDialog.ConfirmCallback() {
                                @Override
                                public void onConfirm() {
                                    progressDialog.setMessage(getResources().getString(R.string.image_delete_complete));
                                    progressDialog.show();
                                    selectedImages = adapter.getSelectImages();
                                    ImageFiles.deleteImages(selectedImages, PhotoActivity.this); // 删除文件
                                    handler.sendEmptyMessage(7); // reload all images
                                }

                                @Override
                                public void onCancel() {

                                }
                            }, R.style.DialogTheme);
                    deleteConfirm.setHeaderText(getString(R.string.image_delete_confirm));
                    deleteConfirm.setCancelText("取消");
                    deleteConfirm.setConfirmText("确认");
                    deleteConfirm.setCancelable(true);
                    deleteConfirm.show();
                    deleteConfirm.showResult();
                    break;
                case R.id.tv_media_edit:
                    // The edit control switches between the two modes.
                    if (isEditing) {
                        exitEditMode();
                    } else {
                        enterEditMode();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void shareSelected() {
        List<ImageSys> imagesShape = adapter.getSelectImages(); // 分享的文件
        int count = imagesShape.size(); // 文件个数
        // Only one file can be shared at a time. With more than one selected, a toast is shown and
        // nothing is shared. A file is shared only when both the adapter and selectedPositions
        // report exactly one entry, so nothing happens with none selected.
        if (count > 1) { // 分享规则,一次只能分享一个文件
            Toast.makeText(this, "单次只能分享一个文件", Toast.LENGTH_SHORT).show();
            return;
        }
        if (selectedPositions.size() == 1 && count == 1) {
            String path = imagesShape.get(0).path;
            // The same path goes in as both path arguments, and the provider authority is the
            // package name followed by .fileprovider.
            DeviceUtils.shareFile(this, path, path, getPackageName() + ".fileprovider");
        }
    }

    boolean isEditing = false;

    /**
     * 进入编辑模式
     */
    public void enterEditMode() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) gridView.getLayoutParams();
        // A 65 dp bottom margin keeps the last grid row clear of the action bar shown below.
        // exitEditMode sets it back to 0.
        params.bottomMargin = DeviceUtils.dpToPx(this, 65);
        gridView.setLayoutParams(params);
        isEditing = true;
        bottomLayout.setVisibility(View.VISIBLE);
        optionLayout.setVisibility(View.VISIBLE);
        editText.setText("取消");
        // With no images, select-all is greyed out and made unclickable, so an empty selection
        // cannot be toggled.
        if (images.size() == 0) {
            selectAllText.setTextColor(getResources().getColor((BrowserApplication.isNightMode) ? R.color.nightmode_text_hint_color : R.color.download_tv_shape_n));
            selectAllText.setClickable(false);
        }
        adapter.setEdit(true);
        // The selection is cleared on entry, so each edit session starts with nothing selected.
        adapter.clearSelect();
        adapter.notifyDataSetChanged();
    }

    /**
     * 退出编辑模式
     */
    public void exitEditMode() {
        // Every load calls this as well as the back paths, so it also runs when edit mode was
        // never entered. It resets the flags, the buttons, the margin and the adapter's selection,
        // using both clearSelect and setAllUnselect.
        isEditing = false;
        allSelected = false;
        resetSelectAll();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) gridView.getLayoutParams();
        params.bottomMargin = DeviceUtils.dpToPx(this, 0);
        gridView.setLayoutParams(params);
        bottomLayout.setVisibility(View.GONE);
        optionLayout.setVisibility(View.GONE);
        editText.setText("编辑");
        adapter.setEdit(false);
        adapter.clearSelect();
        adapter.setAllUnselect(images);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // PhotoWallAcitvity returns RESULT_OK after a delete or when it cannot show its page. A
        // RESULT_OK for request code 5 reloads the grid.
        if (requestCode == 5 && resultCode == RESULT_OK) {
            loadImages();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog must exist before loadImages, because the load messages dismiss it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        initViews();
        loadImages();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back in edit mode only leaves edit mode and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && isEditing) { // 如果不是编辑,会执行父类返回
            exitEditMode();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The lifecycle overrides only pass through to the superclass.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
