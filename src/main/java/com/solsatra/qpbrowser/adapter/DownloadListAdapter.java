/*
 * Backs a RecyclerView that shows two kinds of download rows in one list: DownloadEntity file
 * downloads, driven through the bound DownloadService manager, and VideoTaskItem video downloads,
 * driven through the VideoDownloadManager singleton. Callers push progress through upsertItem,
 * markEntityPaused and updateTask. Each of these finds a row by URL and kind with indexOfUrl and
 * refreshes only that row, or inserts a new row at the top. Binding fills each row and wires its
 * tap, long-press and action-button handlers. A long press turns on select mode, the selected list
 * tracks checked rows, and confirmDeleteSelected removes the selected rows after confirmation.
 * Each deleted URL is recorded in deletedUrls so that later progress updates do not add it back.
 */
package com.solsatra.qpbrowser.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.database.DownloadStore;

import com.tormetra.publiccode.SplashListener;
import com.media.cache.VideoDownloadManager;
import com.media.cache.model.VideoTaskItem;
import com.solsatra.qpbrowser.BrowserApplication;
import com.solsatra.qpbrowser.DownloadManagerActivity;
import com.solsatra.qpbrowser.ServiceUtils;
import com.solsatra.qpbrowser.utils.AppConstants;
import com.solsatra.qpbrowser.utils.BrowserUtils;
import com.solsatra.qpbrowser.utils.FileUtils;
import com.solsatra.qpbrowser.utils.PreferenceStore;
import com.solsatra.qpbrowser.view.dialog.ConfirmDialog;
import com.tc.lib.core.DownloadService;
import com.tc.lib.entity.DownloadEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.adblockplus.libadblockplus.R;

public class DownloadListAdapter extends RecyclerView.Adapter<DownloadListAdapter.DownloadViewHolder> {

    /**
     * Time in milliseconds of the last accepted tap on a video row's action button. Taps within
     * 1000 ms of it are refused, and because the field is shared, a tap on any video row counts.
     */
    private long lastClickTime = 0;

    /**
     * Receives the selected count and an all-selected flag after each selection change, and
     * onSplashFinished when a long press starts select mode. It must be set through
     * setSelectionListener before rows are tapped or long-pressed.
     */
    private SplashListener selectionListener;

    /**
     * Binder for the file-download service. It stays null until setDownloadService is called, and
     * while it is null or has no manager the file action button does nothing; deleting a file row
     * needs it set.
     */
    private DownloadService.DownloadBinder downloadService;

    private final Context context;
    /**
     * Store that records pause, resume, state changes and video deletions, keyed by URL.
     */
    private final DownloadStore reporter;

    /**
     * Looks up the row's views once per inflated item, so rebinding a recycled row does not search
     * the layout again.
     */
    static class DownloadViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView status;
        TextView extraInfo;
        RelativeLayout container;
        ProgressBar progressBar;
        TextView size;
        ImageView icon;
        ImageView statusIcon;
        CheckBox checkBox;// 选中状态
        LinearLayout actionButton;

        public DownloadViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.itemDownLoadLayoutId);
            icon = itemView.findViewById(R.id.download_icon);
            name = itemView.findViewById(R.id.download_name);
            progressBar = itemView.findViewById(R.id.download_progress);
            size = itemView.findViewById(R.id.download_size);
            status = itemView.findViewById(R.id.download_status);
            statusIcon = itemView.findViewById(R.id.download_status_icon);
            checkBox = itemView.findViewById(R.id.download_checkbox);
            actionButton = itemView.findViewById(R.id.download_action_button);
            extraInfo = itemView.findViewById(R.id.extra_info);
        }
    }


    /**
     * One list mixing DownloadEntity and VideoTaskItem rows, with new rows inserted at index 0.
     * The constructor and setItems keep the caller's list object rather than a copy, so changes
     * made here also show in the caller's list.
     */
    private ArrayList<Object> items = new ArrayList<>();

    public DownloadListAdapter(Context context, ArrayList<Object> objects, DownloadStore reporter) {
        this.context = context;
        this.items = objects;
        this.reporter = reporter;
    }

    @NonNull
    @Override
    public DownloadViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // No parent is passed, so the layout_ attributes on the XML root are not applied.
        View itemView = LayoutInflater.from(context).inflate(R.layout.download_list_item, null);
        DownloadViewHolder viewHolder = new DownloadViewHolder(itemView);
        return viewHolder;
    }

    /**
     * URLs of rows removed by deleteItem. upsertItem drops later updates for these URLs, so a task
     * that keeps reporting does not come back as a new row. They are kept until clearDeletedUrls
     * is called.
     */
    private final List<String> deletedUrls = new ArrayList<>();

    /**
     * 清空已删除的链接记录
     */
    public void clearDeletedUrls() {
        deletedUrls.clear();
    }

    /**
     * 新增或更新
     *
     * @param object
     */
    public void upsertItem(Object object) {
        int index = -1;
        if (object instanceof DownloadEntity) {
            DownloadEntity task = (DownloadEntity) object;
            // The search covers only DownloadEntity rows, so a video task with the same URL is not
            // a match.
            Integer insertIndex = indexOfUrl(task.Url, true);
            if (insertIndex == null) {
                // A deleted URL is refused only on the insert path; an existing row with the same
                // URL is still updated below.
                if (deletedUrls.contains(task.Url)) {
                    return;
                }
                // New rows go to the top. setItems is given the same list so that it redraws every
                // row and refreshes tab visibility.
                items.add(0, (DownloadEntity) object);
                // 直接设置数据
                setItems(items);
                return;
            }
            // Only the three size fields are copied onto the stored object. Its state, name and
            // select flag stay unchanged, and the same object remains in the selected list.
            index = insertIndex;
            ((DownloadEntity) items.get(insertIndex)).downloadSize = task.downloadSize;
            ((DownloadEntity) items.get(insertIndex)).predownloadSize = task.predownloadSize;
            ((DownloadEntity) items.get(insertIndex)).totalSize = task.totalSize;
        } else {
            // Any object that is not a DownloadEntity is cast to VideoTaskItem, so other types
            // throw ClassCastException.
            VideoTaskItem task = (VideoTaskItem) object;
            Integer insertIndex = indexOfUrl(task.getUrl(), false);
            if (deletedUrls.contains(task.getUrl())) {
                return;
            }
            // Tasks in state 5, or at 100 percent, are neither inserted nor updated, so an
            // existing row keeps its last values.
            if (task.getTaskState() == 5 || task.getPercent() == 100) {
                return;
            }
            if (insertIndex == null) {
                items.add(0, (VideoTaskItem) object);
                // 直接设置数据
                setItems(items);
                return;
            }
            index = insertIndex;
            // A video row is replaced by the incoming object as a whole, not copied field by
            // field.
            items.set(insertIndex, (VideoTaskItem) object);
        }
        if (index >= 0) {
            notifyItemChanged(index);
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * 标记暂停状态
     *
     * @param task
     */
    public void markEntityPaused(DownloadEntity task) {
        // Sets state 1004, which binding shows as paused. A URL with no file row is ignored.
        Integer index = indexOfUrl(task.Url, true);
        if (index == null) {
            return;
        }
        ((DownloadEntity) items.get(index)).state = 1004;
        if (index >= 0) {
            notifyItemChanged(index);
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * 更新任务
     * @param item
     */
    public void updateTask(VideoTaskItem item) {
        // Copies only the task state onto the stored video item; its percent, speed and other
        // fields are left as they are.
        Integer index = indexOfUrl(item.getUrl(), false);
        if (index == null) {
            return;
        }
        if (index >= 0) {
            ((VideoTaskItem) items.get(index)).setTaskState(item.getTaskState());
            notifyItemChanged(index);
        } else {
            notifyDataSetChanged();
        }
    }


    @Override
    public void onBindViewHolder(@NonNull DownloadViewHolder holder, final int position) {
        // A position past the end of the list, or a null entry, leaves the recycled row showing
        // its old content.
        Object object = null;
        if (items != null && items.size() > position) {
            object = items.get(position);
        }
        if (object == null) {
            return;
        }
        int iconId = R.drawable.icon_music;
        // The checkbox shows only in select mode. The tap handlers below use its visibility to
        // decide whether a tap toggles selection.
        holder.checkBox.setVisibility(selectMode ? View.VISIBLE : View.GONE);

        if (object instanceof DownloadEntity) {
            final DownloadEntity entity = (DownloadEntity) object;
            holder.progressBar.setMax(entity.totalSize);
            holder.size.setText(entity.downloadSize + "/" + entity.totalSize);
            holder.name.setText(entity.FileName);
            holder.statusIcon.setVisibility(View.VISIBLE);
            // Removes any spinning loading animation left on this recycled view by a video row.
            holder.statusIcon.clearAnimation();
            holder.status.setTextColor(Color.parseColor("#666666"));
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.status.setVisibility(View.VISIBLE);
            holder.size.setText(BrowserUtils.formatUsedAndTotal(entity.downloadSize, entity.totalSize));
            holder.extraInfo.setVisibility(View.GONE);

            // The icon is chosen by the file-name suffix. endsWith is case-sensitive, so a name
            // such as MOVIE.MP4 falls through to the generic icon.
            if (entity.FileName.endsWith(".apk")) {
                iconId = R.drawable.icon_apk;
            } else if (entity.FileName.endsWith(".txt")) {
                iconId = R.drawable.icon_txt;
            } else {
                if (entity.FileName.endsWith(".mp3") || entity.FileName.endsWith(".wma")) {
                    iconId = R.drawable.icon_music;
                } else if (entity.FileName.endsWith(".rm") || entity.FileName.endsWith(".rmvb") || entity.FileName.endsWith(".avi") || entity.FileName.endsWith(".mp4") || entity.FileName.endsWith(".f4v") || entity.FileName.endsWith(".mkv") || entity.FileName.endsWith(".wmv") || entity.FileName.endsWith(".mov") || entity.FileName.endsWith(".webm") || entity.FileName.endsWith(".flv") || entity.FileName.endsWith(".swf") || entity.FileName.endsWith(".3gp")) {
                    iconId = R.drawable.icon_media;
                } else if (entity.FileName.endsWith(".zip")) {
                    iconId = R.drawable.zip_icon;
                } else if (entity.FileName.endsWith(".pdf")) {
                    iconId = R.drawable.pdf_icon;
                } else if (entity.FileName.endsWith(".xls") || entity.FileName.endsWith(".xlsx")) {
                    iconId = R.drawable.excel_icon;
                } else if (entity.FileName.endsWith(".doc") || entity.FileName.endsWith(".docx")) {
                    iconId = R.drawable.word_icon;
                } else if (entity.FileName.endsWith(".ppt") || entity.FileName.endsWith(".pptx")) {
                    iconId = R.drawable.excel_icon_copy;
                } else {
                    iconId = R.drawable.icon_other;
                }
            }
            holder.icon.setImageResource(iconId);
            // In select mode, a tap flips the checkbox, the entity's flag and its place in
            // selected together, then reports the count. All-selected is true only when the count
            // equals the row count, for example 3 of 3.
            holder.container.setOnClickListener(v -> {
                if (holder.checkBox.getVisibility() == View.GONE) return;
                boolean checked = !holder.checkBox.isChecked();
                holder.checkBox.setChecked(checked);
                entity.setSelect(checked);
                if (!checked) {
                    selected.remove(entity);
                } else {
                    selected.add(entity);
                }
                boolean selectedAll = selected.size() == items.size();
                selectionListener.onSplashResult(selected.size(), selectedAll);
            });
            // Only states 1004 and 1002 set the status icon and text here; rows in any other state
            // keep what the view showed before.
            switch (entity.state) {
                case 1004:
                    // 已暂停
                    holder.statusIcon.setImageResource(R.drawable.icon_pause);
                    holder.status.setText("已暂停");
                    break;
                case 1002:
                    // 正在下载中
                    holder.statusIcon.setImageResource(R.drawable.icon_down);
                    // Speed is the bytes gained since the previous report: 5000 now and 3000
                    // before gives 2000. Nothing is shown while predownloadSize is 0, and
                    // stripLeadingDash removes the minus sign from a negative difference.
                    int speed = entity.downloadSize - entity.predownloadSize;
                    if (entity.predownloadSize != 0) {
                        holder.status.setText(stripLeadingDash(BrowserUtils.formatSpeed(speed)));
                    }
                    break;
            }
            // Progress is in raw size units, measured against the maximum of totalSize set above.
            holder.progressBar.setProgress(entity.downloadSize);

            holder.actionButton.setOnClickListener(v -> {
                if (downloadService != null && downloadService.getManager() != null) {
                    Boolean isNetDeviceConnect = BrowserUtils.getNetworkConnectivity(context);
                    // A null result means no connection. False is treated below as a download over
                    // mobile data.
                    if (isNetDeviceConnect == null) {
                        BrowserUtils.showToastDelayed((Activity) context, "网络未连接，请检查网络设置", 4000);
                        return;
                    }
                    switch (entity.state) {
                        // Resume path: the row is switched to 1002 and refreshed first, and then
                        // the task is handed to the manager.
                        case 1004:
                            updateState(position, entity.state);
                            entity.ifPause = 0;
                            Intent it = new Intent(context.getApplicationContext(), DownloadService.class);
                            // If the service is not running, the task is queued and then the
                            // service is started. From API 26 it is started as a foreground
                            // service, otherwise as a plain service.
                            if (!ServiceUtils.isServiceRunning(context.getApplicationContext(), DownloadService.class.getName())) {
                                downloadService.getManager().addTask((DownloadEntity) items.get(position), context);
                                if (Build.VERSION.SDK_INT >= 26) {
                                    // Android26 及以上版本开启前台服务
                                    context.startForegroundService(it);
                                } else {
                                    // Android26 以下版本启动普通服务
                                    context.startService(it);
                                }
                            } else {
                                // A running manager that already holds this task resumes it;
                                // otherwise the task is added again.
                                if (downloadService.getManager().isRunning() && downloadService.getManager().containsTask(entity)) {
                                    downloadService.getManager().resumeTask((DownloadEntity) items.get(position), context);
                                } else {
                                    downloadService.getManager().addTask((DownloadEntity) items.get(position), context);
                                }
                            }
                            if (isNetDeviceConnect != null) {
                                if (!isNetDeviceConnect) {
                                    BrowserUtils.showToastDelayed((Activity) context, "正在使用移动数据下载", 4000);
                                }
                                // Records 0 for this resume, together with the connectivity flag.
                                reporter.updateFilePause(0, entity.Url, isNetDeviceConnect);
                            }
                            break;
                        // Pause path: the paused text is shown at once, the row becomes 1004, the
                        // manager pauses the task, and 1 is recorded.
                        case 1002:
                            holder.status.setText("已暂停");
                            updateState(position, entity.state);
                            downloadService.getManager().pauseTask((DownloadEntity) items.get(position), context);
                            if (isNetDeviceConnect != null) {
                                reporter.updateFilePause(1, entity.Url, isNetDeviceConnect);
                            }
                            break;
                    }
                    // The entity's state is saved after every press, including states the switch
                    // above leaves unchanged.
                    reporter.updateFileState(entity);
                }
            });

            // A long press enters select mode with this row selected and notifies the listener. It
            // then rebinds every row so that all the checkboxes appear.
            holder.container.setOnLongClickListener(v -> {
                selectMode = true;
                entity.setSelect(true);
                selectionListener.onSplashFinished();
                // The contains check stops the row from being added twice when it was already
                // selected.
                if (!selected.contains(entity)) selected.add(entity);
                boolean selectedAll = selected.size() == items.size();
                selectionListener.onSplashResult(selected.size(), selectedAll);
                notifyDataSetChanged();
                return true;
            });

            // Binding brings selected back in line with the flags. Outside select mode the list is
            // emptied; in select mode an unchecked row is removed from it.
            boolean checked = entity.isSelect();
            holder.checkBox.setChecked(checked);
            if (selected.size() > 0) {
                if (!selectMode) {
                    selected.clear();
                } else {
                    if (!checked) {
                        selected.remove(entity);
                    }
                }
            }
        } else {
            VideoTaskItem item = (VideoTaskItem) object;
            // Video progress is a percentage, so the maximum is 100 and the total size is shown as
            // unknown.
            holder.progressBar.setMax(100);
            holder.size.setText(BrowserUtils.formatSize(item.getDownloadSize()) + "/" + "未知大小");
            holder.name.setText(item.getFileName());
            holder.statusIcon.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.status.setVisibility(View.VISIBLE);
            // The query string is cut off before the suffix check, and the URL is lower-cased, so
            // a path like a.MP3?x=1 counts as music.
            if (item.getUrl().toLowerCase().split("\\?")[0].endsWith(".mp3")) {
                holder.icon.setImageResource(R.drawable.icon_music);
            } else {
                holder.icon.setImageResource(R.drawable.icon_media);
            }
            // The extra line is hidden in select mode, leaving room for the checkbox.
            if (selectMode) {
                holder.extraInfo.setVisibility(View.GONE);
            } else {
                holder.extraInfo.setVisibility(View.VISIBLE);
            }
            holder.status.setTextColor(Color.parseColor("#666666"));
            holder.container.setOnClickListener(v -> {
                if (holder.checkBox.getVisibility() == View.GONE) return;
                boolean checked = !holder.checkBox.isChecked();
                holder.checkBox.setChecked(checked);
                item.setSelect(checked);
                if (!checked) {
                    selected.remove(item);
                } else {
                    selected.add(item);
                }
                boolean selectedAll = selected.size() == items.size();
                selectionListener.onSplashResult(selected.size(), selectedAll);
            });

            // 复用item时清除上次的动画
            if (holder.statusIcon.getAnimation() != null) {
                holder.statusIcon.clearAnimation();
            }

            // States with no case here leave the icon and text from the view's previous bind.
            switch (item.getTaskState()) {
                case -1:
                case 0:
                    // 等待中
                    holder.status.setText("等待中…");
                    holder.statusIcon.setImageResource(R.drawable.icon_pause);
                    break;
                case 1:
                    // 加载中
                    showLoading(holder.statusIcon, holder.status);
                    holder.status.setText("等待中…");
                    break;
                case 2:
                case 3:
                case 4:
                    // 下载中
                    holder.statusIcon.setImageResource(R.drawable.icon_down);
                    holder.status.setText(item.getSpeedString());
                    break;
                case 7:
                    holder.statusIcon.setImageResource(R.drawable.icon_pause);
                    holder.status.setText("已暂停");
                    break;
                case 6:
                    holder.statusIcon.setImageResource(R.drawable.icon_pause);
                    holder.status.setTextColor(Color.RED);
                    holder.status.setText("失败,请重试");
                    break;
            }
            // The percent is truncated to an int, so 42.9 shows as 42.
            holder.progressBar.setProgress((int) item.getPercent());
            holder.actionButton.setOnClickListener(v -> {
                Boolean isOnlineDevice = BrowserUtils.getNetworkConnectivity(context);
                if (isOnlineDevice == null) {
                    BrowserUtils.showToastDelayed((Activity) context, "网络未连接，请检查网络设置", 4000);
                    return;
                }
                // 防止快速点击
                long currentTime = System.currentTimeMillis();
                if (currentTime - lastClickTime < 1000) {
                    Toast.makeText(context, "你点太快了", Toast.LENGTH_SHORT).show();
                    return;
                }
                lastClickTime = currentTime;
                // The action depends on the state at the time of the tap. Waiting states only show
                // a toast, 6 and 7 resume, 3 and 4 pause, and state 2 does nothing.
                switch (item.getTaskState()) {
                    case -1:
                    case 0:
                    case 1:
                        Toast.makeText(context, "等待中…", Toast.LENGTH_LONG).show();
                        break;
                    case 6:
                    case 7:
                        showLoading(holder.statusIcon, holder.status);
                        // The spinner is shown before the resume call, so the row shows that it is
                        // waiting while the manager works.
                        VideoDownloadManager.getInstance().resumeDownload(item);
                        if (!isOnlineDevice) {
                            BrowserUtils.showToastDelayed((Activity) context, "正在使用移动数据下载", 4000);
                        }
                        reporter.updateVideoPause(0, item.getUrl(), isOnlineDevice);
                        break;
                    case 3:
                    case 4:
                        holder.statusIcon.setImageResource(R.drawable.icon_down);
                        holder.status.setText("已暂停");
                        VideoDownloadManager.getInstance().pauseDownload(item);
                        // Records 1 for this pause, together with the connectivity flag.
                        reporter.updateVideoPause(1, item.getUrl(), isOnlineDevice);
                        break;
                }
            });
            holder.container.setOnLongClickListener(v -> {
                selectMode = true;
                item.setSelect(true);
                selectionListener.onSplashFinished();
                if (!selected.contains(item)) selected.add(item);
                boolean selectedAll = selected.size() == items.size();
                selectionListener.onSplashResult(selected.size(), selectedAll);
                notifyDataSetChanged();
                return true;
            });
            // Same re-sync of the selected list as for file rows.
            boolean checked = item.isSelect();
            holder.checkBox.setChecked(checked);
            if (selected.size() > 0) {
                if (!selectMode) {
                    selected.clear();
                } else {
                    if (!checked) {
                        selected.remove(item);
                    }
                }
            }
        }
    }


    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * File-row actions and deletion depend on this binder, so it must be set once the service is
     * bound.
     */
    public void setDownloadService(DownloadService.DownloadBinder service) {
        this.downloadService = service;
    }


    /**
     * Replaces the list reference and redraws every row. When the context is the manager activity,
     * the activity also refreshes its tab views.
     */
    public void setItems(ArrayList<Object> items) {
        this.items = items;
        notifyDataSetChanged();
        // A row added to an empty tab replaces its empty view.
        if (context instanceof DownloadManagerActivity) ((DownloadManagerActivity) context).refreshTabVisibility();
    }

    /**
     * Swaps the status icon for a rotating refresh image and sets the waiting text. Fill-after
     * keeps the last frame if the animation ends, and the next bind of a video row clears it.
     */
    private void showLoading(ImageView loadingView, TextView statusText) {
        loadingView.setImageResource(R.drawable.refreshing_icon);
        Animation rotate = AnimationUtils.loadAnimation(context, R.anim.refresh_anim);
        rotate.setFillEnabled(true);
        rotate.setFillAfter(true);
        // 使用线性插值器，使动画匀速
        rotate.setInterpolator(new LinearInterpolator());
        loadingView.setAnimation(rotate);
        rotate.start();
        statusText.setTextColor(Color.parseColor("#666666"));
        statusText.setText("等待中…");
    }

    /**
     * Toggles a file row between running and paused: 1001, 1003 and 1004 become 1002, 1002 becomes
     * 1004, and any other state is left unchanged. The row at index must be a DownloadEntity.
     */
    private void updateState(int index, int state) {
        if (items == null || items.size() <= 0) {
            return;
        }
        DownloadEntity entity = (DownloadEntity) items.get(index);
        switch (state) {
            case 1001:
            case 1003:
            case 1004:
                entity.state = 1002;
                break;
            case 1002:
                entity.state = 1004;
                break;
        }
        if (index >= 0) {
            notifyItemChanged(index);
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * 是否处于多选模式
     */
    private boolean selectMode = false;


    /**
     * Rows currently selected, checked with contains and remove, so matching follows the row
     * types' equals. Its size is compared with the row count to decide all-selected.
     */
    private final List<Object> selected = new ArrayList<>();

    /**
     * Only sets the flag. Rows change only after a refresh, and once the flag is off the next bind
     * empties selected.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    public boolean toggleSelectAll() {
        // Selects all unless all are already selected, in which case all are cleared. Items go
        // into selected only when they are being selected.
        boolean result = selected.size() != items.size();
        selected.clear();
        for (Object item : items) {
            if (item instanceof DownloadEntity) {
                ((DownloadEntity) item).setSelect(result);
                if (result) selected.add(item);
            } else {
                ((VideoTaskItem) item).setSelect(result);
                if (result) selected.add(item);
            }
        }
        notifyDataSetChanged();
        // True means every row is now selected; false means all were cleared.
        return result;
    }

    /**
     * Shows a cancelable confirmation dialog. On confirm it deletes every selected row, then
     * refreshes the list and the activity's tabs.
     */
    public void confirmDeleteSelected() {
        ConfirmDialog dialog = new ConfirmDialog(context, new ConfirmDialog.ConfirmCallback() {
            @Override
            public void onConfirm() {
                try {
                    // Walks from the end so that removing a row does not shift the rows still to
                    // be visited.
                    for (int i = items.size() - 1; i >= 0; i--) {
                        Object item = items.get(i);
                        try {
                            deleteItem(item);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    notifyDataSetChanged();
                    ((DownloadManagerActivity) context).refreshTabVisibility();
                } catch (Exception e) {
                    // A failing item is skipped inside the loop; other items are still deleted.
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancel() {

            }
        }, R.style.CustomDialog);
        dialog.setHeaderText(context.getString(R.string.all_clear));
        dialog.setCancelText("取消");
        dialog.setConfirmText("确认");
        dialog.setCancelable(true);
        dialog.show();
        dialog.showResult();
    }

    /**
     * Rows that are not selected are left alone. For a file row, the task is removed from the
     * manager and the file is deleted from two folders. For a video row, the task is removed from
     * the store and from the video manager. In both cases the URL goes into deletedUrls.
     */
    private void deleteItem(Object item) {
        String url = "";
        if (item instanceof DownloadEntity) {
            if (!((DownloadEntity) item).isSelect()) return;
            url = ((DownloadEntity) item).Url;
            downloadService.getManager().deleteTask((DownloadEntity) item, context);
            FileUtils.deleteFile(AppConstants.sdcardPath + AppConstants.appFolderName + File.separator + AppConstants.packageNameKey + File.separator, ((DownloadEntity) item).FileName);
            FileUtils.deleteFile(BrowserApplication.savedResult + AppConstants.downloadPath, ((DownloadEntity) item).FileName);
            items.remove(item);
        } else {
            if (!((VideoTaskItem) item).isSelect()) return;
            url = ((VideoTaskItem) item).getUrl();
            reporter.deleteVideoTask((VideoTaskItem) item);
            items.remove(item);
            VideoDownloadManager.getInstance().deleteVideoTask((VideoTaskItem) item);
        }
        deletedUrls.add(url);
        // Every deletion also turns off the download-notice setting and clears the activity's
        // needRefresh flag.
        PreferenceStore.setShowDownloadNotice(context, false);
        DownloadManagerActivity.needRefresh = false;
    }


    /**
     * Returns the first row whose URL matches and whose kind matches the flag, or null when none
     * does. Callers treat null, not -1, as not found.
     */
    private Integer indexOfUrl(String url, boolean isDownloadEntity) {
        int length = items.size();
        for (int i = 0; i < length; i++) {
            Object item = items.get(i);
            if (item instanceof DownloadEntity) {
                DownloadEntity entity = (DownloadEntity) item;
                if (entity.Url.equals(url) && isDownloadEntity) {
                    return i;
                }
            } else {
                VideoTaskItem task = (VideoTaskItem) item;
                if (task.getUrl().equals(url) && !isDownloadEntity) {
                    return i;
                }
            }
        }
        return null;
    }

    /**
     * Removes one leading minus, so -2KB/s becomes 2KB/s; null and empty input are returned as
     * they are.
     */
    private String stripLeadingDash(String input) {
        return (!TextUtils.isEmpty(input) && input.startsWith("-")) ? input.substring(1) : input;
    }

    public void setSelectionListener(SplashListener selectionListener) {
        this.selectionListener = selectionListener;
    }

}
