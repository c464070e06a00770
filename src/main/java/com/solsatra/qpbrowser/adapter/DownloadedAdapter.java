package com.solsatra.qpbrowser.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.database.DownloadStore;

import com.tormetra.publiccode.SplashListener;
import com.media.cache.VideoDownloadManager;
import com.media.cache.model.VideoTaskItem;
import com.solsatra.qpbrowser.BrowserApplication;
import com.solsatra.qpbrowser.DownloadManagerActivity;
import com.solsatra.qpbrowser.VideoFullScreenPlayActivity;
import com.solsatra.qpbrowser.utils.AppConstants;
import com.solsatra.qpbrowser.utils.BrowserUtils;
import com.solsatra.qpbrowser.utils.FileUtils;
import com.solsatra.qpbrowser.utils.MediaFileUtil;
import com.solsatra.qpbrowser.utils.PreferenceStore;
import com.solsatra.qpbrowser.utils.TimeFormatUtil;
import com.solsatra.qpbrowser.view.dialog.ConfirmDialog;
import com.solsatra.qpbrowser.webViewVideo.DownloadVideoUtil;
import com.tc.lib.core.DownloadService;
import com.tc.lib.entity.DownloadEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.adblockplus.libadblockplus.R;

public class DownloadedAdapter extends RecyclerView.Adapter<DownloadedAdapter.ViewHolder> {
    private final Context context;
    /**
     * Holds DownloadEntity and VideoTaskItem objects together. The constructor and updateData
     * store the caller's reference, so removals made here change the caller's list too.
     */
    private List<Object> items = new ArrayList();
    /**
     * URLs of tasks deleted or redownloaded through this adapter. The list only grows until
     * clearRemovedUrls is called.
     */
    private final List<String> removedUrls = new ArrayList<>();
    // Shared between all adapter instances
    private static final List<Object> selectedItems = new ArrayList<>();
    /**
     * onSplashFinished signals entry into edit mode, and onSplashResult receives the selected
     * count and whether that count equals the item count.
     */
    private SplashListener selectionListener;
    /**
     * Needed by every DownloadEntity deletion path; supplied through setDownloadService.
     */
    private DownloadService.DownloadBinder downloadService;
    /**
     * Set to true by a long press and cleared only through setEditMode. It decides checkbox
     * visibility at bind time, and that visibility decides what a tap does.
     */
    private boolean editMode;
    /**
     * Database store from which video task records are deleted.
     */
    private DownloadStore taskManager;

    /**
     * Looks up each row's child views once when the row is inflated, so rebinding does not search
     * the view tree again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout itemLayout;
        ImageView icon;
        TextView nameText;
        TextView sizeText;
        TextView dateText;
        TextView timeText;
        TextView statusText;
        ImageView badge;
        CheckBox checkBox;

        public ViewHolder(View view) {
            super(view);
            this.itemLayout = (RelativeLayout) view.findViewById(R.id.rl_item_download);
            this.icon = (ImageView) view.findViewById(R.id.iv_file_icon);
            this.nameText = (TextView) view.findViewById(R.id.tv_file_name);
            this.sizeText = (TextView) view.findViewById(R.id.tv_file_size);
            this.dateText = (TextView) view.findViewById(R.id.tv_file_date);
            this.timeText = (TextView) view.findViewById(R.id.tv_file_time);
            this.statusText = (TextView) view.findViewById(R.id.tv_file_status);
            this.badge = (ImageView) view.findViewById(R.id.iv_file_badge);
            this.checkBox = (CheckBox) view.findViewById(R.id.checkbox_select);
        }
    }

    public DownloadedAdapter(Context context, List<Object> items, DownloadStore dbSaveBeanManager) {
        this.context = context;
        this.items = items;
        this.taskManager = dbSaveBeanManager;
    }

    /**
     * Removes by index, notifies the list and then asks the hosting activity to update its tabs.
     * Any exception is swallowed, including a bad index or a context that is not a
     * DownloadManagerActivity.
     */
    private void removeAt(int position) {
        try {
            this.items.remove(position);
            if (position >= 0) {
                notifyItemRemoved(position);
            } else {
                notifyDataSetChanged();
            }
            ((DownloadManagerActivity) this.context).refreshTabVisibility();
        } catch (Exception ignored) {
        }
    }

    /**
     * Shown when a row's file is gone. It is not cancelable, so only the close icon, redownload or
     * delete dismiss it. The row is looked up by item when a button is tapped, since earlier
     * removals shift the position captured when the row was bound.
     */
    private void showMissingFileDialog(final Object item, final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setCancelable(false);
        // The dialog is shown first and only then given its content view through its window, so
        // the custom layout replaces the builder's default content.
        final AlertDialog create = builder.create();
        create.show();
        Window window = create.getWindow();
        // 17 is Gravity.CENTER, so the dialog is centered on screen.
        window.setGravity(17);
        window.setContentView(R.layout.dialog_download_file_deleted);
        ImageView imgCancel = (ImageView) window.findViewById(R.id.img_cancel);
        TextView tvTitle = (TextView) window.findViewById(R.id.tv_title);
        tvTitle.setText("文件已删除");
        TextView tvAgain = (TextView) window.findViewById(R.id.tv_again_download);
        tvAgain.setText("重新下载");
        TextView tvDelete = (TextView) window.findViewById(R.id.tv_delete_file);
        tvDelete.setText("删除");
        imgCancel.setOnClickListener(v -> create.cancel());
        tvAgain.setOnClickListener(v -> redownloadItem(item, this.items.indexOf(item), create, v));
        tvDelete.setOnClickListener(v -> deleteItemFromDialog(item, this.items.indexOf(item), create, v));
    }

    // Deletes the item and its files only when it is selected
    private void removeItem(Object item) {
        String url;
        try {
            // Files are deleted from both candidate folders, since getLocalFile may have found the
            // download in either one.
            if (item instanceof DownloadEntity) {
                DownloadEntity fileEntity = (DownloadEntity) item;
                if (!fileEntity.isSelect()) {
                    return;
                }
                this.downloadService.getDownloadManager().deleteTask(fileEntity, this.context);
                FileUtils.deleteFile(AppConstants.sdcardPath + AppConstants.appFolderName + File.separator + AppConstants.packageNameKey + File.separator, fileEntity.FileName);
                FileUtils.deleteFile(BrowserApplication.savedResult + AppConstants.downloadPath, fileEntity.FileName);
                url = fileEntity.Url;
                // The adapter is not notified here; confirmDeleteSelected calls
                // notifyDataSetChanged once after its whole loop.
                this.items.remove(item);
            } else {
                // Any item that is not a DownloadEntity is treated as a video task. Another type
                // would throw ClassCastException, which the catch below absorbs.
                VideoTaskItem videoItem = (VideoTaskItem) item;
                if (!videoItem.isSelect()) {
                    return;
                }
                VideoTaskItem videoItem2 = (VideoTaskItem) item;
                url = videoItem2.getUrl();
                this.taskManager.deleteVideoTask(videoItem2);
                this.items.remove(item);
                VideoDownloadManager.getInstance().deleteVideoTask(videoItem2);
            }
            // Any item that got past the selection check ends here: its URL is recorded, the
            // notice preference is cleared, a refresh_notice broadcast goes out, and the activity
            // is flagged to refresh.
            this.removedUrls.add(url);
            PreferenceStore.setShowDownloadNotice(this.context, false);
            Intent intent = new Intent();
            intent.setAction("refresh_notice");
            this.context.sendBroadcast(intent);
            DownloadManagerActivity.needRefresh = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the app folder under sdcardPath first and the savedResult download folder second,
     * returning the first file that exists, or null if neither does. removeItem and the APK icon
     * lookup build the same two paths, so a change to the folder layout must be made in all three
     * places.
     */
    private File getLocalFile(String fileName) {
        String primaryPath = AppConstants.sdcardPath + AppConstants.appFolderName + File.separator + AppConstants.packageNameKey + File.separator + fileName;
        String secondaryPath = BrowserApplication.savedResult + AppConstants.downloadPath + fileName;
        File file = new File(primaryPath);
        File secondaryFile = new File(secondaryPath);
        if (file.exists()) {
            return file;
        }
        if (secondaryFile.exists()) {
            return secondaryFile;
        }
        return null;
    }

    /**
     * Acts only on the first long press, while editMode is off. Later long presses still consume
     * the event but change nothing. With 4 items, the first press selects this entity and reports
     * (1, false). The full rebind then shows the checkbox on every row.
     */
    private boolean onEntryLongPress(DownloadEntity entity, View view) {
        if (!this.editMode) {
            this.editMode = true;
            entity.setSelect(true);
            selectedItems.add(entity);
            this.selectionListener.onSplashFinished();
            this.selectionListener.onSplashResult(selectedItems.size(), selectedItems.size() == this.items.size());
            notifyDataSetChanged();
        }
        return true;
    }

    private void onVideoItemClick(ViewHolder holder, VideoTaskItem taskItem, int position, View view) {
        // 8 is View.GONE. A hidden checkbox means the row was bound outside edit mode, so the tap
        // plays the cached file, or opens the missing-file dialog if no cached file is found.
        if (holder.checkBox.getVisibility() == 8) {
            File videoFile = DownloadVideoUtil.findCachedVideoFile(taskItem);
            if (videoFile != null) {
                VideoFullScreenPlayActivity.startFromTaskItem(this.context, taskItem, videoFile.getAbsolutePath());
                return;
            } else {
                showMissingFileDialog(taskItem, position);
                return;
            }
        }
        // Flips the checkbox, the item's flag and its entry in selectedItems together, so that all
        // three agree before the new count is reported.
        boolean isChecked = !holder.checkBox.isChecked();
        holder.checkBox.setChecked(isChecked);
        taskItem.setSelect(isChecked);
        if (!isChecked) {
            selectedItems.remove(taskItem);
        } else {
            selectedItems.add(taskItem);
        }
        this.selectionListener.onSplashResult(selectedItems.size(), selectedItems.size() == this.items.size());
    }

    /**
     * A file download is broadcast so it can be fetched again, and then its old task is deleted. A
     * video task is deleted and restarted in VideoDownloadManager, followed by a UI refresh
     * broadcast of type 3. In both cases the row leaves this list. The dialog is cancelled last,
     * so it stays open if an earlier step throws.
     */
    private void redownloadItem(Object item, int position, AlertDialog dialog, View view) {
        try {
            if (item instanceof DownloadEntity) {
                DownloadEntity fileEntity = (DownloadEntity) item;
                Intent intent = new Intent("download_file_redownload_qpbrowser");
                intent.putExtra("downloadEntity", fileEntity);
                this.context.sendBroadcast(intent);
                this.downloadService.getDownloadManager().deleteTask(fileEntity, this.context);
                this.removedUrls.add(fileEntity.Url);
            } else {
                VideoTaskItem videoItem = (VideoTaskItem) item;
                this.removedUrls.add(videoItem.getUrl());
                VideoDownloadManager.getInstance().deleteVideoTask(videoItem);
                VideoDownloadManager.getInstance().startDownload(videoItem);
                Intent intent2 = new Intent("cy.browser.core.controller.sendbroadrefreshui");
                intent2.putExtra("type", 3);
                this.context.sendBroadcast(intent2);
            }
            removeAt(position);
            PreferenceStore.setShowDownloadNotice(this.context, false);
            dialog.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike removeItem, this ignores the select flag and deletes no local files. It drops the
     * task record, removes the row through removeAt, which notifies the list, closes the dialog
     * and broadcasts refresh_notice.
     */
    private void deleteItemFromDialog(Object item, int position, AlertDialog dialog, View view) {
        try {
            if (item instanceof DownloadEntity) {
                DownloadEntity fileEntity = (DownloadEntity) item;
                this.downloadService.getDownloadManager().deleteTask(fileEntity, this.context);
                this.removedUrls.add(fileEntity.Url);
            } else {
                VideoTaskItem videoItem = (VideoTaskItem) item;
                this.removedUrls.add(videoItem.getUrl());
                VideoDownloadManager.getInstance().deleteVideoTask(videoItem);
                this.taskManager.deleteVideoTask(videoItem);
            }
            removeAt(position);
            PreferenceStore.setShowDownloadNotice(this.context, false);
            dialog.cancel();
            Intent intent = new Intent();
            intent.setAction("refresh_notice");
            this.context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the list without clearing selectedItems. Stale entries are pruned only as rows are
     * rebound.
     */
    public void updateData(List<Object> newItems) {
        this.items = newItems;
        notifyDataSetChanged();
    }

    public void setDownloadService(DownloadService.DownloadBinder service) {
        this.downloadService = service;
    }

    public void setSelectionListener(SplashListener listener) {
        this.selectionListener = listener;
    }

    /**
     * Rows keep the checkbox visibility they were bound with until they are rebound, so callers
     * need to refresh the list for a mode change to show.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    /**
     * Returns true at the first item whose file is missing from both folders or from the video
     * cache. An empty list returns false.
     */
    public boolean hasMissingFiles() {
        for (Object item : this.items) {
            if (item instanceof DownloadEntity) {
                if (getLocalFile(((DownloadEntity) item).FileName) == null) {
                    return true;
                }
            } else if (DownloadVideoUtil.findCachedVideoFile((VideoTaskItem) item) == null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Selects all unless everything is already selected, in which case it deselects all. For
     * example, 2 of 5 selected selects all 5 and returns true. Selecting refills selectedItems
     * with every item; deselecting leaves it empty.
     */
    public boolean toggleSelectAll() {
        boolean shouldSelectAll = selectedItems.size() != this.items.size();
        selectedItems.clear();
        for (Object item : this.items) {
            if (item instanceof DownloadEntity) {
                DownloadEntity fileEntity = (DownloadEntity) item;
                fileEntity.setSelect(shouldSelectAll);
                if (shouldSelectAll) {
                    selectedItems.add(fileEntity);
                }
            } else {
                VideoTaskItem videoItem = (VideoTaskItem) item;
                videoItem.setSelect(shouldSelectAll);
                if (shouldSelectAll) {
                    selectedItems.add(videoItem);
                }
            }
        }
        // A full rebind is needed because every row's checkbox state may have changed.
        notifyDataSetChanged();
        return shouldSelectAll;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemCount() {
        List<Object> list = this.items;
        // A null list counts as zero rows.
        return list == null ? 0 : list.size();
    }

    /**
     * Does nothing when nothing is selected.
     */
    public void confirmDeleteSelected() {
        if (selectedItems.size() > 0) {
            ConfirmDialog dialog = new ConfirmDialog(this.context, new ConfirmDialog.ConfirmCallback() {

                @Override // com.solsatra.qpbrowser.view.dialog.ConfirmDialog.ConfirmCallback
                public void onConfirm() {
                    try {
                        // Walks backward because removeItem shrinks items, and going from the end
                        // keeps the indices not yet visited valid. Example: with [A, B, C] and A
                        // and C selected, i=2 removes C, i=1 keeps B and i=0 removes A. The choice
                        // comes from each item's isSelect flag, not from selectedItems.
                        for (int i = DownloadedAdapter.this.items.size() - 1; i >= 0; i--) {
                            DownloadedAdapter.this.removeItem(DownloadedAdapter.this.items.get(i));
                        }
                        DownloadedAdapter.this.notifyDataSetChanged();
                        ((DownloadManagerActivity) DownloadedAdapter.this.context).refreshTabVisibility();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override // com.solsatra.qpbrowser.view.dialog.ConfirmDialog.ConfirmCallback
                public void onCancel() {
                }
            }, R.style.dialog);
            dialog.setHeaderText(this.context.getString(R.string.confirm_dismiss_selected_download));
            dialog.setCancelText("取消");
            dialog.setConfirmText("确认");
            dialog.setCancelable(true);
            dialog.show();
            dialog.showResult();
        }
    }

    /**
     * Returns the shared static list itself, so callers see later changes and can alter it.
     */
    public List<Object> getSelectedItems() {
        return selectedItems;
    }

    public void clearRemovedUrls() {
        this.removedUrls.clear();
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        // A position past the end of the list leaves the row's previous content in place.
        Object object = null;
        List<Object> list = this.items;
        if (!(list == null || list.size() <= position)) {
            object = this.items.get(position);
        }
        if (object != null) {
            int iconResId = 0;
            if (object instanceof DownloadEntity) {
                DownloadEntity fileEntity = (DownloadEntity) object;
                holder.nameText.setText(fileEntity.FileName);
                holder.badge.setVisibility(View.GONE);
                // The deleted label is shown only when the file is absent from both folders;
                // otherwise the status view is hidden.
                if (getLocalFile(fileEntity.FileName) == null) {
                    holder.statusText.setVisibility(View.VISIBLE);
                    holder.statusText.setText("已删除");
                } else {
                    holder.statusText.setVisibility(View.GONE);
                }
                // The stored timestamp is divided by 1000 before formatting, so 5000 becomes 5.
                holder.dateText.setText(TimeFormatUtil.formatDate(fileEntity.lastTimestamp / 1000L));
                holder.timeText.setText(TimeFormatUtil.formatTime(fileEntity.lastTimestamp / 1000L));
                holder.sizeText.setText(BrowserUtils.formatFileSize(fileEntity.totalSize));
                // The first matching rule wins. For an APK the icon comes from the file in the app
                // folder, then the download folder, then a default. iconResId stays 0 in that
                // branch so that the generic setImageResource below is skipped. The endsWith
                // checks are case-sensitive, so a name like REPORT.PDF falls through to
                // icon_other.
                if (MediaFileUtil.isApkFile(fileEntity.FileName)) {
                    Drawable localApkIcon = FileUtils.getApkIcon(this.context, AppConstants.sdcardPath + AppConstants.appFolderName + File.separator + AppConstants.packageNameKey + File.separator + fileEntity.FileName);
                    Drawable networkApkIcon = FileUtils.getApkIcon(this.context, BrowserApplication.savedResult + AppConstants.downloadPath + fileEntity.FileName);
                    if (localApkIcon != null) {
                        holder.icon.setImageDrawable(localApkIcon);
                    } else if (networkApkIcon != null) {
                        holder.icon.setImageDrawable(networkApkIcon);
                    } else {
                        holder.icon.setImageResource(R.drawable.browser_icon_apk_default);
                    }
                    iconResId = 0;
                } else if (fileEntity.FileName.endsWith(".txt")) {
                    iconResId = R.drawable.icon_txt;
                } else if (MediaFileUtil.isAudioFile(fileEntity.FileName)) {
                    iconResId = R.drawable.icon_music;
                } else if (MediaFileUtil.isVideoFile(fileEntity.FileName)) {
                    iconResId = R.drawable.icon_row_video;
                } else if (fileEntity.FileName.endsWith(".rar")) {
                    iconResId = R.drawable.rar_icon;
                } else if (fileEntity.FileName.endsWith(".zip")) {
                    iconResId = R.drawable.zip_icon;
                } else if (fileEntity.FileName.endsWith(".pdf")) {
                    iconResId = R.drawable.pdf_icon;
                } else if (fileEntity.FileName.endsWith(".xls") || fileEntity.FileName.endsWith(".xlsx")) {
                    iconResId = R.drawable.excel_icon;
                } else if (fileEntity.FileName.endsWith(".doc") || fileEntity.FileName.endsWith(".docx")) {
                    iconResId = R.drawable.word_icon;
                } else if (fileEntity.FileName.endsWith(".ppt") || fileEntity.FileName.endsWith(".pptx")) {
                    iconResId = R.drawable.excel_icon_copy;
                } else {
                    iconResId = R.drawable.icon_other;
                }
                if (iconResId != 0) {
                    holder.icon.setImageResource(iconResId);
                }
                // The listener captures the position passed to this bind call, which goes only to
                // the dialog; the dialog's buttons look the item up again.
                holder.itemLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        if (holder.checkBox.getVisibility() == 8) {
                            File localFile = DownloadedAdapter.this.getLocalFile(fileEntity.FileName);
                            if (localFile != null) {
                                FileUtils.openFile(DownloadedAdapter.this.context, localFile, fileEntity);
                            } else {
                                DownloadedAdapter.this.showMissingFileDialog(fileEntity, position);
                            }
                        } else {
                            boolean isChecked = !holder.checkBox.isChecked();
                            holder.checkBox.setChecked(isChecked);
                            fileEntity.setSelect(isChecked);
                            if (!isChecked) {
                                DownloadedAdapter.selectedItems.remove(fileEntity);
                            } else {
                                DownloadedAdapter.selectedItems.add(fileEntity);
                            }
                            DownloadedAdapter.this.selectionListener.onSplashResult(DownloadedAdapter.selectedItems.size(), DownloadedAdapter.selectedItems.size() == DownloadedAdapter.this.items.size());
                        }
                    }
                });
                // State 1002 shows the difference between downloadSize and predownloadSize, for
                // example 5000 - 3000 = 2000 passed to formatSpeed, and is skipped while
                // predownloadSize is 0. State 1004 gets a fixed label. Either text appears only if
                // the file check above made the status view visible.
                int downloadState = fileEntity.state;
                if (downloadState == 1002) {
                    int progress = fileEntity.predownloadSize;
                    if (progress != 0) {
                        int downloadSpeed = fileEntity.downloadSize - progress;
                        holder.statusText.setText(BrowserUtils.formatSpeed(downloadSpeed));
                    }
                } else if (downloadState == 1004) {
                    holder.statusText.setText("已暂停");
                }
                holder.itemLayout.setOnLongClickListener(view -> onEntryLongPress(fileEntity, view));
                holder.checkBox.setVisibility(!this.editMode ? View.GONE : View.VISIBLE);
                boolean isSelected = fileEntity.isSelect();
                holder.checkBox.setChecked(isSelected);
                // Binding also prunes the shared selection. Outside edit mode any bind empties the
                // whole list, while in edit mode only this row's item is dropped if it is
                // unselected.
                if (selectedItems.size() > 0) {
                    if (!this.editMode) {
                        selectedItems.clear();
                    } else if (!isSelected) {
                        selectedItems.remove(fileEntity);
                    }
                }
            } else {
                final VideoTaskItem videoItem = (VideoTaskItem) object;
                holder.nameText.setText(videoItem.getFileName());
                holder.badge.setVisibility(View.GONE);
                if (DownloadVideoUtil.findCachedVideoFile(videoItem) == null) {
                    holder.statusText.setVisibility(View.VISIBLE);
                    holder.statusText.setText("已删除");
                } else {
                    holder.statusText.setVisibility(View.GONE);
                }
                holder.dateText.setText(TimeFormatUtil.formatDate(videoItem.getDownloadTime() / 1000L));
                holder.timeText.setText(TimeFormatUtil.formatTime(videoItem.getDownloadTime() / 1000L));
                holder.sizeText.setText(BrowserUtils.formatFileSize(videoItem.getDownloadSize()));
                // The URL is lowercased and its query string dropped before the extension test, so
                // a URL ending in Song.MP3?t=1 gets the music icon.
                if (videoItem.getUrl().toLowerCase().split("\\?")[0].endsWith(".mp3")) {
                    holder.icon.setImageResource(R.drawable.icon_music);
                } else {
                    holder.icon.setImageResource(R.drawable.icon_row_video);
                }
                holder.itemLayout.setOnClickListener(view -> onVideoItemClick(holder, videoItem, position, view));
                // Follows the same rules as onEntryLongPress, but for video tasks.
                holder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View view) {
                        if (!DownloadedAdapter.this.editMode) {
                            DownloadedAdapter.this.editMode = true;
                            videoItem.setSelect(true);
                            DownloadedAdapter.selectedItems.add(videoItem);
                            DownloadedAdapter.this.selectionListener.onSplashFinished();
                            DownloadedAdapter.this.selectionListener.onSplashResult(DownloadedAdapter.selectedItems.size(), DownloadedAdapter.selectedItems.size() == DownloadedAdapter.this.items.size());
                            DownloadedAdapter.this.notifyDataSetChanged();
                        }
                        return true;
                    }
                });
                holder.checkBox.setVisibility(!this.editMode ? View.GONE : View.VISIBLE);
                boolean isSelected2 = videoItem.isSelect();
                holder.checkBox.setChecked(isSelected2);
                if (selectedItems.size() > 0) {
                    if (!this.editMode) {
                        selectedItems.clear();
                    } else if (!isSelected2) {
                        selectedItems.remove(videoItem);
                    }
                }
            }
        }
    }

    @NonNull
    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with a null parent means the parent does not apply the row root's layout_
        // attributes.
        return new ViewHolder(LayoutInflater.from(this.context).inflate(R.layout.layout_view_downloaded_item, (ViewGroup) null));
    }
}
