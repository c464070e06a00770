/*
 * Runs the download manager screen, where three tabs show unfinished downloads, finished downloads
 * and per-category counts of finished files, all backed by two mixed lists of DownloadEntity and
 * VideoTaskItem objects. onCreate opens the database, binds DownloadService and builds the views.
 * reloadDownloads and loadDownloadData then fill the lists and post message 0, whose handler sorts
 * the lists, recounts categories, picks a tab and passes both lists to the adapters. After that,
 * service callbacks, the VideoDownloadManager listener and a broadcast receiver for one refresh
 * action keep the lists current, and moveToCompleted shifts finished items across. A selection
 * mode drives the bottom bar for delete, share and rename, and a bookmarks file named in the
 * launching intent can be parsed with Jsoup.
 */
package com.solsatra.qpbrowser;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.database.DatabaseManager;
import app.database.DownloadStore;
import app.download.DownloadEnv;

import com.tormetra.publiccode.SplashListener;
import com.tormetra.publiccode.util.DeviceUtils;
import com.tormetra.publiccode.util.PromptDialog;
import com.media.cache.VideoDownloadManager;
import com.media.cache.listener.VideoDownloadListener;
import com.media.cache.model.VideoTaskItem;
import com.solsatra.qpbrowser.adapter.DownloadedAdapter;
import com.solsatra.qpbrowser.adapter.DownloadListAdapter;
import com.solsatra.qpbrowser.adapter.FileCategoryAdapter;
import com.solsatra.qpbrowser.entity.FileManagerEntity;
import com.solsatra.qpbrowser.utils.AppConstants;
import com.solsatra.qpbrowser.utils.BrowserUtils;
import com.solsatra.qpbrowser.utils.FileUtils;
import com.solsatra.qpbrowser.utils.MediaFileUtil;
import com.solsatra.qpbrowser.view.WrapContentManager;
import com.solsatra.qpbrowser.view.dialog.TemplateDialog;
import com.solsatra.qpbrowser.webViewVideo.DownloadVideoUtil;
import com.tc.lib.core.DownloadService;
import com.tc.lib.core.DownloadCallback;
import com.tc.lib.entity.DownloadEntity;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Activity whose own onClick handles the bottom bar, the copy-path button, the new-folder row and
 * the buttons of both bookmark dialogs.
 */
public class DownloadManagerActivity extends RootActivity implements View.OnClickListener {
    private RecyclerView fileManagerList;
    private RecyclerView downloadedList;
    private RecyclerView downloadingList;
    private View downloadedLayout;
    private View downloadingLayout;
    private View fileManagerLayout;
    private DownloadedAdapter downloadedAdapter;
    private DownloadListAdapter downloadingAdapter;
    private FileCategoryAdapter fileCategoryAdapter;
    private DownloadStore downloadDao;
    private RadioButton downloadingTab;
    private RadioButton downloadedTab;
    private RadioButton fileManagerTab;
    private RadioGroup tabGroup;
    private TextView downloadPathHome;
    private TextView cancelText;
    private View linearDownloadOptionHome;
    private View relativeDownloadToolbarHome;
    private View relativeLayout;
    private TextView downloadSelectAll;
    /**
     * Static, so its value is shared beyond one instance. moveToCompleted sets it, updateTabs
     * jumps to the finished tab while it is true and finished items exist, and onDestroy and
     * refresh broadcast type 3 clear it.
     */
    public static boolean needRefresh = false;
    private TextView downloadSelectShape;
    private TextView downloadSelectCancel;
    private View emptyView;
    private TextView downloadPath;
    private boolean isCanShare;
    private String downloadPathHome1;
    private SQLiteDatabase database;
    private TextView renameSelection;
    private View detailLine1;
    private View detailLine2;
    private String bookMarks;
    private TemplateDialog bookmarksDialog;
    /**
     * dt, h3, anchors and paragraphs are filled from the second DL element of the bookmarks file
     * by the import confirm button, and are read by the folder confirm button.
     */
    private Element dt;
    private Elements h3;
    private Elements anchors;
    private PromptDialog renameDialog;
    private TemplateDialog bookmarksSelectDialog;
    private Elements paragraphs;
    /**
     * Appended on each folder confirm, with one entry per folder after the first, each holding the
     * DT elements of the paragraph children whose markup contains a link entry.
     */
    private List<List<Elements>> pList = new ArrayList<>();
    private DownloadService.DownloadBinder downloadBinder;
    private DownloadRefreshReceiver receiver;
    /**
     * Key under which the service callback is registered in registerCallback.
     */
    private final String logTag = DownloadManagerActivity.class.getSimpleName();

    /**
     * Finished items, holding both DownloadEntity and VideoTaskItem objects, so every reader
     * checks the type before casting. This list object is passed to DownloadedAdapter's
     * constructor and must be changed in place, not replaced.
     */
    private ArrayList<Object> completedDownloads = new ArrayList();
    /**
     * Unfinished items, mixed the same way: reloadDownloads fills it with DownloadEntity rows and
     * loadDownloadData appends VideoTaskItem rows. This object is passed to DownloadListAdapter.
     */
    private ArrayList<Object> activeDownloads = new ArrayList();
    /**
     * Rebuilt with six fixed category rows by refreshFileCategories and shown through
     * FileCategoryAdapter.
     */
    private ArrayList<FileManagerEntity> fileManagerDatas = new ArrayList<>();
    /**
     * Connection to DownloadService. onServiceConnected runs again after each rebind done by the
     * refresh receiver, so each connect re-marks waiting entries and registers the callback again
     * under the same logTag key.
     */
    ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            downloadBinder = (DownloadService.DownloadBinder) iBinder;
            // Entries that the service's manager reports as waiting get state 1002 here. The same
            // pass in reloadDownloads is skipped while downloadBinder is still null, as it is on
            // the first load in onCreate.
            for (int i = 0; i < activeDownloads.size(); i++) {
                if (activeDownloads.get(i) instanceof DownloadEntity) {
                    if (downloadBinder.getDownloadManager().isWaiting((DownloadEntity) activeDownloads.get(i))) {
                        ((DownloadEntity) activeDownloads.get(i)).state = 1002;
                    }
                }
            }
            // Only onPause, onQueued, onFail and onStart post message 1 for a single-row refresh.
            // onComplete moves the entity across lists directly, and progress, delete, resume and
            // all-finished events do nothing here.
            DownloadCallback callback = new DownloadCallback() {
                @Override
                public void onPause(DownloadEntity entity) {
                    // Posting to messageHandler makes the row update run on the main thread,
                    // whichever thread the service calls back on.
                    Message message = new Message();
                    message.what = 1;
                    message.obj = entity;
                    messageHandler.sendMessage(message);
                }

                @Override
                public void onProgress(DownloadEntity entity) {

                }

                @Override
                public void onComplete(DownloadEntity entity) {
                    // Stamped before the move because sortByTimestamp orders finished
                    // DownloadEntity items by lastTimestamp, so this item sorts first.
                    entity.lastTimestamp = System.currentTimeMillis();
                    moveToCompleted(entity);
                }

                @Override
                public void onQueued(DownloadEntity entity) {
                    Message message = new Message();
                    message.what = 1;
                    message.obj = entity;
                    messageHandler.sendMessage(message);
                }

                @Override
                public void onDelete(DownloadEntity entity) {

                }

                @Override
                public void onAllFinished() {

                }

                @Override
                public void onFail(DownloadEntity entity, String message1) {
                    Message message = new Message();
                    message.what = 1;
                    message.obj = entity;
                    messageHandler.sendMessage(message);
                }

                @Override
                public void onStart(DownloadEntity entity) {
                    Message message = new Message();
                    message.what = 1;
                    message.obj = entity;
                    messageHandler.sendMessage(message);
                }

                @Override
                public void onResume(DownloadEntity entity) {

                }
            };
            // The adapters receive the binder only once the service is connected, and again on
            // each reconnect.
            downloadBinder.getDownloadManager().registerCallback(logTag, callback);
            downloadingAdapter.setDownloadService(downloadBinder);
            downloadedAdapter.setDownloadService(downloadBinder);
        }

        public void onServiceDisconnected(ComponentName componentName) {

        }
    };

    /**
     * Created as a field initializer while the activity is built on the main thread, so
     * handleMessage runs on the main looper.
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Full refresh: sort both lists newest first, recount categories, choose the tab,
                // then hand both lists to the adapters. loadDownloadData and moveToCompleted send
                // it.
                case 0:
                    sortByTimestamp();
                    refreshFileCategories();
                    updateTabs();
                    downloadingAdapter.setItems(activeDownloads);
                    downloadedAdapter.updateData(completedDownloads);
                    break;
                // Single-row refresh for a DownloadEntity sent from the service callback. Only
                // entries with downloadType 0 reach the in-progress adapter.
                case 1:
                    DownloadEntity entity = (DownloadEntity) msg.obj;
                    if (entity.downloadType == 0) {
                        downloadingAdapter.upsertItem(entity);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Tab requested by the launching intent's "result" extra: 0 forces the in-progress tab, 1
     * forces the finished tab, and -1 (extra absent) lets updateTabs choose by content.
     */
    private int initialTab = -1;

    /**
     * Adds entity to completedDownloads unless an item of either type already has the same URL, so
     * an item reported finished twice appears once. Example: with A already finished,
     * moveToCompleted(A) still removes A from the active list but leaves the finished list as it
     * was.
     */
    private void addUniqueItem(String url, Object entity, boolean atFront) {
        boolean unique = true;
        for (int i = 0; i < completedDownloads.size(); i++) {
            Object existing = completedDownloads.get(i);
            // Matches by URL only, across both item types, so a DownloadEntity and a VideoTaskItem
            // with equal URLs count as duplicates.
            if ((existing instanceof DownloadEntity && ((DownloadEntity) existing).Url.equals(url)) ||
                    (existing instanceof VideoTaskItem && ((VideoTaskItem) existing).getUrl().equals(url))) {
                unique = false;
                break;
            }
        }
        if (unique) {
            if (atFront) {
                completedDownloads.add(0, entity);
            } else {
                completedDownloads.add(entity);
            }
        }
    }

    /**
     * A non-empty "bookmarksUrl" extra opens the import prompt. Its confirm button is handled by
     * btn_book_mark_positive in onClick, which reads bookMarks.
     */
    private void checkBookmarksUrl() {
        bookMarks = getIntent().getStringExtra("bookmarksUrl");
        if (!TextUtils.isEmpty(bookMarks)) {
            showBookMarksDialog();
        }
    }

    /**
     * Type 3 prompt whose buttons reach onClick because this activity is the listener.
     */
    private void showBookMarksDialog() {
        TemplateDialog.Builder builder = new TemplateDialog.Builder(this);
        builder.setClickListener(this);
        builder.setType(3);
        bookmarksDialog = builder.build();
        bookmarksDialog.show();
    }

    /**
     * Type 5 dialog listing the parsed folder headings and links. Its buttons reach
     * btn_bookmark_positive and btn_bookmark_cancel in onClick.
     */
    private void showBookMarksDialog1(Elements h3, Elements anchors) {
        TemplateDialog.Builder builder = new TemplateDialog.Builder(this);
        builder.setClickListener(this);
        builder.setType(5);
        builder.setSelection(h3, anchors);
        bookmarksSelectDialog = builder.build();
        bookmarksSelectDialog.show();
    }


    /**
     * Rebuilds both lists from the store with DownloadEntity rows only. loadDownloadData must
     * follow to append video rows and post the refresh, because this method neither adds videos
     * nor touches the UI.
     */
    private void reloadDownloads() {
        completedDownloads.clear();
        activeDownloads.clear();
        completedDownloads.addAll(downloadDao.getCompletedFiles(0));
        activeDownloads.addAll(downloadDao.getUnfinishedFiles(0));
        for (int i = 0; i < activeDownloads.size(); i++) {
            DownloadEntity entity = (DownloadEntity) activeDownloads.get(i);
            // An unfinished entry is deleted from the store and the list only when it has already
            // received bytes (downloadSize above 0) and its file exists in neither download
            // location. Entries with zero bytes always stay.
            if (!FileUtils.fileExists(AppConstants.sdcardPath + AppConstants.appFolderName
                    + File.separator + AppConstants.packageNameKey + File.separator + entity.FileName)
                    && entity.downloadSize > 0
                    && !FileUtils.fileExists(BrowserApplication.savedResult + AppConstants.downloadPath + entity.FileName)) {
                downloadDao.deleteFileTask(entity);
                // Stepping i back after the removal keeps the element that shifted into slot i
                // from being skipped.
                activeDownloads.remove(i);
                i--;
            }
        }
        // Same waiting-state pass as in onServiceConnected, which only works once the service is
        // bound.
        if (downloadBinder != null) {
            for (int i = 0; i < activeDownloads.size(); i++) {
                if (downloadBinder.getDownloadManager().isWaiting((DownloadEntity) activeDownloads.get(i))) {
                    ((DownloadEntity) activeDownloads.get(i)).state = 1002;
                }
            }
        }
    }

    /**
     * Must run after initViews, which looks up these views; called earlier, these fields would
     * still be null.
     */
    private void bindClickListeners() {
        downloadSelectAll.setOnClickListener(this);
        downloadSelectCancel.setOnClickListener(this);
        downloadSelectShape.setOnClickListener(this);
        renameSelection.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        downloadPathHome.setOnClickListener(this);
    }

    /**
     * onDestroy removes this listener. loadDownloadData registers it only when asked, so the
     * reloads from onActivityResult and broadcast type 3 do not add it again.
     */
    private void registerVideoListener() {
        VideoDownloadManager.getInstance().addDownloadListener(videoTaskListener);
    }

    /**
     * Counts finished items per category from file name and URL, then rebuilds rows 0 to 5, which
     * pair the category labels with the apk, video, audio, document, archive and other counts in
     * that fixed order.
     */
    private void refreshFileCategories() {
        int archiveCount = 0;
        int documentCount = 0;
        int videoCount = 0;
        int apkCount = 0;
        int audioCount = 0;
        int otherCount = 0;
        String fileName;
        String url;
        for (int i = 0; i < completedDownloads.size(); i++) {
            fileName = null;
            url = null;
            if (completedDownloads.get(i) instanceof DownloadEntity) {
                DownloadEntity download = (DownloadEntity) completedDownloads.get(i);
                fileName = download.FileName;
                url = download.getUrl();
            } else if (completedDownloads.get(i) instanceof VideoTaskItem) {
                VideoTaskItem video = (VideoTaskItem) completedDownloads.get(i);
                fileName = video.getFileName();
                url = video.getUrl();
            }
            // Items with an empty or null name, including any object of neither type, are counted
            // in no category, so the six counts can add up to less than the list size.
            if (!TextUtils.isEmpty(fileName)) {
                // The first match wins, in the order video, apk, audio, document, archive, and
                // video and audio also match by URL. Example: a file named x.apk for which
                // containsVideoExt(url) is true counts as video.
                if (MediaFileUtil.isVideoFile(fileName) || MediaFileUtil.containsVideoExt(url)) {
                    videoCount++;
                } else if (MediaFileUtil.isApkFile(fileName)) {
                    apkCount++;
                } else if (MediaFileUtil.isAudioFile(fileName) || MediaFileUtil.containsAudioExt(url)) {
                    audioCount++;
                } else if (MediaFileUtil.isDocumentFile(fileName)) {
                    documentCount++;
                } else if (MediaFileUtil.isArchiveFile(fileName)) {
                    archiveCount++;
                } else {
                    otherCount++;
                }
            }
        }
        // Cleared and refilled in place because the category adapter holds this same list object.
        fileManagerDatas.clear();
        for (int i = 0; i < 6; i++) {
            FileManagerEntity entity = new FileManagerEntity();
            if (i == 0) {
                entity.setCategryName("安装包");
                entity.setCategryNum(apkCount);
            } else if (i == 1) {
                entity.setCategryName("视频");
                entity.setCategryNum(videoCount);
            } else if (i == 2) {
                entity.setCategryName("音频");
                entity.setCategryNum(audioCount);
            } else if (i == 3) {
                entity.setCategryName("文档");
                entity.setCategryNum(documentCount);
            } else if (i == 4) {
                entity.setCategryName("压缩文件");
                entity.setCategryNum(archiveCount);
            } else {
                entity.setCategryName("其它");
                entity.setCategryNum(otherCount);
            }
            fileManagerDatas.add(entity);
        }
        // Guarded because the adapter is created only in initViews.
        if (fileCategoryAdapter != null) {
            fileCategoryAdapter.notifyDataSetChanged();
        }
    }

    /**
     * hasItems means at least one item is selected and also becomes isCanShare. allSelected
     * switches the select-all label, and hasSingleItem colors rename. When canRename is true,
     * share and rename take the colors used for an empty selection and stop being clickable; the
     * finished list passes whether any selected file is missing.
     */
    private void updateSelectAllState(boolean hasItems, boolean allSelected, boolean hasSingleItem, boolean canRename) {
        downloadSelectAll.setText(allSelected ? "取消全选" : "全选");
        downloadSelectAll.setTextColor(getResources().getColor(BrowserApplication.isNightMode ? R.color.selected_blue : R.color.tv_title_color));
        if (canRename) {
            int color = BrowserApplication.isNightMode
                    ? (canRename ? R.color.day_item_title_color : R.color.selected_blue)
                    : (canRename ? R.color.download_tv_shape_n : R.color.tv_title_color);
            downloadSelectShape.setTextColor(getResources().getColor(color));
            renameSelection.setTextColor(getResources().getColor(color));
            downloadSelectShape.setClickable(false);
            renameSelection.setClickable(false);
        } else {
            int shapeColor = BrowserApplication.isNightMode
                    ? (hasItems ? R.color.selected_blue : R.color.day_item_title_color)
                    : (hasItems ? R.color.tv_title_color : R.color.download_tv_shape_n);
            int renameColor = BrowserApplication.isNightMode
                    ? (hasSingleItem ? R.color.selected_blue : R.color.day_item_title_color)
                    : (hasSingleItem ? R.color.tv_title_color : R.color.download_tv_shape_n);
            downloadSelectShape.setTextColor(getResources().getColor(shapeColor));
            renameSelection.setTextColor(getResources().getColor(renameColor));
            downloadSelectShape.setClickable(true);
            renameSelection.setClickable(true);
        }
        // The delete button's color follows hasItems only, in both night and day modes.
        int cancelColor = BrowserApplication.isNightMode
                ? (hasItems ? R.color.selected_blue : R.color.day_item_title_color)
                : (hasItems ? R.color.tv_title_color : R.color.download_tv_shape_n);
        downloadSelectCancel.setTextColor(getResources().getColor(cancelColor));
        // isCanShare gates the delete button in onClick as well as sharing.
        isCanShare = hasItems;
    }

    /**
     * Leaves selection mode on both lists: turns off select and edit modes, clears the adapters'
     * pending URL sets, unselects every item of the visible list and resets the bottom bar. The
     * list tabs get the path toolbar (mode 0) and the file manager gets the new-folder bar (mode
     * 2).
     */
    private void exitSelectionMode() {
        downloadingAdapter.setSelectMode(false);
        downloadedAdapter.setEditMode(false);
        downloadingAdapter.clearDeletedUrls();
        downloadedAdapter.clearRemovedUrls();
        // 0 is View.VISIBLE, so only the visible list's items are unselected.
        if (downloadingLayout.getVisibility() == 0) {
            for (int i = 0; i < activeDownloads.size(); i++) {
                // The lists hold only the two item types, so anything that is not a DownloadEntity
                // is cast to VideoTaskItem.
                if (activeDownloads.get(i) instanceof DownloadEntity) {
                    ((DownloadEntity) activeDownloads.get(i)).setSelect(false);
                } else {
                    ((VideoTaskItem) activeDownloads.get(i)).setSelect(false);
                }
            }
            downloadingAdapter.setItems(activeDownloads);
            setBottomBarMode(0);
        } else if (downloadedLayout.getVisibility() == 0) {
            for (int i = 0; i < completedDownloads.size(); i++) {
                if (completedDownloads.get(i) instanceof DownloadEntity) {
                    ((DownloadEntity) completedDownloads.get(i)).setSelect(false);
                } else {
                    ((VideoTaskItem) completedDownloads.get(i)).setSelect(false);
                }
            }
            downloadedAdapter.updateData(completedDownloads);
            setBottomBarMode(0);
        } else if (fileManagerLayout.getVisibility() == 0) {
            setBottomBarMode(2);
        } else {
            setBottomBarMode(0);
        }
    }


    // VideoDownloadListener callbacks are defined below.
    private VideoDownloadListener videoTaskListener = new VideoDownloadListener() {
        // Every video state change except success, deletion, delete-all and prepare is forwarded
        // to the in-progress adapter's upsertItem, once that adapter exists.
        @Override
        public void onDownloadDefault(VideoTaskItem item) {
            if (downloadingAdapter != null) {
                downloadingAdapter.upsertItem(item);
            }
        }

        @Override
        public void onDownloadPending(VideoTaskItem item) {
            if (downloadingAdapter != null) {
                downloadingAdapter.upsertItem(item);
            }
        }

        @Override
        public void onDownloadError(VideoTaskItem item) {
            if (downloadingAdapter != null) {
                downloadingAdapter.upsertItem(item);
            }
        }

        @Override
        public void onDownloadSuccess(VideoTaskItem item) {
            // A success moves the item to the finished list only when DownloadVideoUtil finds its
            // cached file; otherwise the item stays where it is.
            if (DownloadVideoUtil.findCachedVideoFile(item) == null) {
                return;
            }
            moveToCompleted(item);
        }

        @Override
        public void onDownloadProgress(VideoTaskItem item) {
            if (downloadingAdapter != null) {
                downloadingAdapter.upsertItem(item);
            }
        }

        @Override
        public void onDownloadStart(VideoTaskItem item) {
            if (downloadingAdapter != null) {
                downloadingAdapter.upsertItem(item);
            }
        }

        @Override
        public void onDownloadPause(VideoTaskItem item) {
            if (downloadingAdapter != null) {
                downloadingAdapter.upsertItem(item);
            }
        }

        @Override
        public void onDownloadDeleted(VideoTaskItem item) {
        }

        @Override
        public void onDownloadProxyReady(VideoTaskItem item) {
            if (downloadingAdapter != null) {
                downloadingAdapter.upsertItem(item);
            }
        }

        @Override
        public void onDownloadDeletedAll(VideoTaskItem item) {
        }

        @Override
        public void onDownloadProxyForbidden(VideoTaskItem item) {
            if (downloadingAdapter != null) {
                downloadingAdapter.upsertItem(item);
            }
        }

        @Override
        public void onDownloadPrepare(VideoTaskItem item) {

        }
    };

    /**
     * Set by onActivityResult so that the next updateTabs keeps the current tab; updateTabs clears
     * it after that one call.
     */
    private boolean suppressTabUpdate = false;

    /**
     * Appends the store's video rows to both lists without clearing them, so callers run
     * reloadDownloads first. Message 0 then sorts the combined lists and refreshes the UI.
     */
    private void loadDownloadData(boolean registerListener) {
        activeDownloads.addAll(downloadDao.getUnfinishedVideos());
        completedDownloads.addAll(downloadDao.getCompletedVideos());
        if (registerListener) {
            registerVideoListener();
        }
        // Posted rather than called directly, so the refresh runs on a later pass of the main
        // loop, after the rest of onCreate such as bindClickListeners.
        messageHandler.sendEmptyMessage(0);
    }

    /**
     * Looks up the views, creates the three adapters over the shared lists and reads the
     * initial-tab extra. It must run before anything touches the adapters or the tab buttons.
     */
    private void initViews() {
        findViewById(R.id.backLay).setOnClickListener(this::onBackClick);
        setTitle(R.string.menu_download);

        emptyView = findViewById(R.id.download_no_task_rl);

        downloadingList = findViewById(R.id.downloading_listView);
        downloadedList = findViewById(R.id.downloaded_listView);
        fileManagerList = findViewById(R.id.downloaded_file_manager_recyclerview);
        // Layout managers are set on the three lists before the adapters are attached below.
        setupRecyclerViews();
        downloadingLayout = findViewById(R.id.downloading_relativeLayout);
        downloadedLayout = findViewById(R.id.downloaded_relativeLayout);
        fileManagerLayout = findViewById(R.id.downloaded_file_manager);
        detailLine1 = findViewById(R.id.activity_download_detail_line1);
        detailLine2 = findViewById(R.id.activity_download_detail_line2);
        downloadingAdapter = new DownloadListAdapter(this, activeDownloads, downloadDao);
        // For the in-progress list, the selected count drives the share and delete state, the
        // second value sets the select-all label, and both last flags are false. onSplashFinished
        // switches the bottom bar to selection mode (1).
        downloadingAdapter.setSelectionListener(new SplashListener() {
            @Override
            public void onSplashResult(int selectedCount, boolean canSelectMore) {
                updateSelectAllState(selectedCount > 0, canSelectMore, false, false);
            }

            @Override
            public void onSplashFinished() {
                setBottomBarMode(1);
            }
        });
        downloadedAdapter = new DownloadedAdapter(this, completedDownloads, downloadDao);
        downloadedAdapter.setSelectionListener(new SplashListener() {
            @Override
            public void onSplashResult(int selectedCount, boolean canSelectMore) {
                // On each callback, checks whether any selected finished item lacks its file on
                // disk. DownloadEntity names are looked up in both download folders and video
                // items through DownloadVideoUtil. The result goes in as the last argument, which
                // greys out share and rename.
                boolean hasSingleSelection = false;
                List<Object> selected = downloadedAdapter.getSelectedItems();
                boolean hasMissingFile = false;
                for (Object item : selected) {
                    if (item instanceof DownloadEntity) {
                        if (findDownloadedFile(((DownloadEntity) item).FileName) == null) {
                            hasMissingFile = true;
                            continue;
                        }
                        continue;
                    }
                    if (DownloadVideoUtil.findCachedVideoFile((VideoTaskItem) item) == null) {
                        hasMissingFile = true;
                        continue;
                    }
                }

                // Rename is offered only for exactly one selected item, and the rename click
                // handler checks the same count.
                if (downloadedAdapter.getSelectedItems().size() == 1) {
                    hasSingleSelection = true;
                }
                updateSelectAllState(selectedCount > 0, canSelectMore, hasSingleSelection, hasMissingFile);

            }

            @Override
            public void onSplashFinished() {
                setBottomBarMode(1);
            }
        });

        fileCategoryAdapter = new FileCategoryAdapter(this, fileManagerDatas);
        downloadingList.setAdapter(downloadingAdapter);
        downloadedList.setAdapter(downloadedAdapter);
        fileManagerList.setAdapter(fileCategoryAdapter);
        downloadingTab = findViewById(R.id.activity_download_manager_downloading);
        downloadedTab = findViewById(R.id.activity_download_manager_downloaded);
        fileManagerTab = findViewById(R.id.activity_download_manager_file_manager);
        tabGroup = findViewById(R.id.activity_download_manager_rg);
        // Every tab change goes through onTabChecked, which also leaves selection mode.
        tabGroup.setOnCheckedChangeListener((group, checkedId) -> onTabChecked(group, checkedId));
        downloadSelectAll = findViewById(R.id.linear_download_select_all);
        downloadSelectShape = findViewById(R.id.linear_select_download_shape);
        downloadSelectCancel = findViewById(R.id.linear_download_cancel);
        cancelText = findViewById(R.id.cancel_download);
        linearDownloadOptionHome = findViewById(R.id.linear_download_option_home);
        relativeDownloadToolbarHome = findViewById(R.id.relative_download_path_home);
        relativeLayout = findViewById(R.id.relative_bottomview_new_folder);
        relativeLayout.setOnClickListener(this);
        downloadPath = findViewById(R.id.tv_download_path);
        // Primary download folder with a trailing separator. It is shown in the path bar, copied
        // by the copy button and put in front of names when sharing.
        downloadPathHome1 = AppConstants.sdcardPath + AppConstants.appFolderName
                + File.separator + AppConstants.packageNameKey + File.separator;
        downloadPath.setText("下载目录：" + downloadPathHome1);
        downloadPathHome = findViewById(R.id.btn_copy_download_url);
        relativeDownloadToolbarHome.setVisibility(View.VISIBLE);
        renameSelection = findViewById(R.id.linear_download_select_rename);

        // updateTabs reads this once data is loaded.
        initialTab = getIntent().getIntExtra("result", -1);

    }

    /**
     * Returns the file in the primary folder if it exists, else the one under savedResult plus
     * downloadPath, else null. These are the two locations reloadDownloads checks.
     */
    private File findDownloadedFile(String fileName) {
        String primaryPath = AppConstants.sdcardPath + AppConstants.appFolderName
                + File.separator + AppConstants.packageNameKey + File.separator + fileName;
        String secondaryPath = BrowserApplication.savedResult + AppConstants.downloadPath + fileName;
        File primaryFile = new File(primaryPath);
        File secondaryFile = new File(secondaryPath);
        if (primaryFile.exists()) {
            return primaryFile;
        }
        if (secondaryFile.exists()) {
            return secondaryFile;
        }
        return null;
    }

    /**
     * The back arrow leaves selection mode while the option bar is visible, and otherwise closes
     * the screen.
     */
    private void onBackClick(View view) {
        if (linearDownloadOptionHome != null && linearDownloadOptionHome.getVisibility() == View.VISIBLE) {
            exitSelectionMode();
        } else {
            finish();
        }
    }

    /**
     * Shows the layout for whichever tab is checked, bolds its label and sets the two divider
     * lines. A list tab with no items shows the empty view instead; the file manager tab never
     * shows the empty view and recounts its categories.
     */
    private void onTabChecked(RadioGroup group, int checkedId) {
        if (downloadingTab.isChecked()) {
            downloadingTab.setTypeface(Typeface.DEFAULT_BOLD);
            downloadedTab.setTypeface(null);
            fileManagerTab.setTypeface(null);
            detailLine1.setVisibility(View.INVISIBLE);
            detailLine2.setVisibility(View.VISIBLE);
            downloadedLayout.setVisibility(View.GONE);
            fileManagerLayout.setVisibility(View.GONE);
            // Rebinds the in-progress rows whenever that layout is shown.
            if (activeDownloads.size() > 0) {
                emptyView.setVisibility(View.GONE);
                downloadingLayout.setVisibility(View.VISIBLE);
                downloadingAdapter.notifyDataSetChanged();
            } else {
                downloadingLayout.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        } else if (downloadedTab.isChecked()) {
            downloadingTab.setTypeface(null);
            downloadedTab.setTypeface(Typeface.DEFAULT_BOLD);
            fileManagerTab.setTypeface(null);
            detailLine1.setVisibility(View.INVISIBLE);
            detailLine2.setVisibility(View.INVISIBLE);
            downloadingLayout.setVisibility(View.GONE);
            fileManagerLayout.setVisibility(View.GONE);
            if (completedDownloads.size() > 0) {
                emptyView.setVisibility(View.GONE);
                downloadedLayout.setVisibility(View.VISIBLE);
            } else {
                downloadedLayout.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        } else if (fileManagerTab.isChecked()) {
            downloadingTab.setTypeface(null);
            downloadedTab.setTypeface(null);
            fileManagerTab.setTypeface(Typeface.DEFAULT_BOLD);
            detailLine1.setVisibility(View.VISIBLE);
            detailLine2.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.GONE);
            downloadingLayout.setVisibility(View.GONE);
            downloadedLayout.setVisibility(View.GONE);
            fileManagerLayout.setVisibility(View.VISIBLE);
            refreshFileCategories();
        }
        // Runs on every tab change, so a selection on one list does not carry over to another.
        exitSelectionMode();
    }

    /**
     * Callback of the rename prompt: buttonState 1 with non-empty input renames, and any other
     * button or an empty input just closes the prompt. When the rename fails, the prompt stays
     * open.
     */
    private void renameItem(Object item, int buttonState, String input) {
        if (buttonState != 1 || TextUtils.isEmpty(input)) {
            renameDialog.dismiss();
            return;
        }
        if (item instanceof DownloadEntity) {
            DownloadEntity entity = (DownloadEntity) item;
            String dir;
            // The on-disk folder is the host's package folder when no custom folder is set, and
            // the host's download folder otherwise.
            if (DownloadEnv.getInstance().getHost().getCustomDownloadDir() == null) {
                dir = AppConstants.sdcardPath + AppConstants.appFolderName
                        + File.separator + DownloadEnv.getInstance().getHost().getPackageName() + File.separator;
            } else {
                dir = DownloadEnv.getInstance().getHost().getDownloadDir();
            }
            boolean success1 = com.tormetra.publiccode.util.FileUtils.renameFile(dir + entity.getFileName(), dir + input);
            String url = entity.getUrl();
            boolean success2 = downloadDao.updateFileName(url, input);
            // The in-memory name and the list change only when both the file rename and the store
            // update succeed; otherwise the prompt stays open and the entity keeps its old name.
            if (success1 && success2) {
                entity.setFileName(input);
                downloadedAdapter.notifyDataSetChanged();
                renameDialog.dismiss();
            }
        } else {
            // Video items change only their stored and in-memory name; no file is renamed here.
            VideoTaskItem video = (VideoTaskItem) item;
            video.setFileName(input);
            String url = video.getUrl();
            boolean success = downloadDao.updateVideoFileName(url, input);
            if (success) {
                downloadedAdapter.notifyDataSetChanged();
                renameDialog.dismiss();
            }
        }
    }

    /**
     * Moves a finished item from activeDownloads to the front of completedDownloads, matched by
     * URL, then posts a full refresh. Both the service callback and the video listener call it,
     * and setting needRefresh makes updateTabs switch to the finished tab.
     */
    private void moveToCompleted(Object item) {
        needRefresh = true;
        String url = item instanceof DownloadEntity ? ((DownloadEntity) item).Url : ((VideoTaskItem) item).getUrl();
        // Scans from the end and removes only the first URL match found, which is the last
        // matching entry in list order.
        for (int i = activeDownloads.size() - 1; i >= 0; i--) {
            Object candidate = activeDownloads.get(i);
            if ((candidate instanceof DownloadEntity && ((DownloadEntity) candidate).Url.equals(url)) ||
                    (candidate instanceof VideoTaskItem && ((VideoTaskItem) candidate).getUrl().equals(url))) {
                activeDownloads.remove(candidate);
                break;
            }
        }
        addUniqueItem(url, item, true);
        messageHandler.sendEmptyMessage(0);
    }

    private void sortByTimestamp() {
        Collections.sort(activeDownloads, (left, right) -> {
            long leftTime = left instanceof DownloadEntity ? ((DownloadEntity) left).firstTimestamp : ((VideoTaskItem) left).getFirstTimestamp();
            long rightTime = right instanceof DownloadEntity ? ((DownloadEntity) right).firstTimestamp : ((VideoTaskItem) right).getFirstTimestamp();
            // Sorts in descending order. Example: left 1000 and right 2000 give diff 1000, so the
            // comparator returns 1 and the newer right item comes first.
            long diff = rightTime - leftTime;
            if (diff > 0) {
                return 1;
            } else if (diff == 0) {
                return 0;
            } else {
                return -1;
            }
        });
        // Finished items sort newest first in the same way, by lastTimestamp or by the video's
        // download time.
        Collections.sort(completedDownloads, (left, right) -> {
            long leftTime = left instanceof DownloadEntity ? ((DownloadEntity) left).lastTimestamp : ((VideoTaskItem) left).getDownloadTime();
            long rightTime = right instanceof DownloadEntity ? ((DownloadEntity) right).lastTimestamp : ((VideoTaskItem) right).getDownloadTime();
            long diff = rightTime - leftTime;
            if (diff > 0) {
                return 1;
            } else if (diff == 0) {
                return 0;
            } else {
                return -1;
            }
        });
    }

    /**
     * Each list gets a vertical WrapContentManager with nested scrolling off, and change
     * animations are turned off so that frequent row updates redraw without a crossfade.
     */
    private void setupRecyclerViews() {
        WrapContentManager manager1 = new WrapContentManager(DownloadManagerActivity.this, LinearLayoutManager.VERTICAL, false);
        downloadingList.setNestedScrollingEnabled(false);
        downloadingList.setLayoutManager(manager1);
        RecyclerView.ItemAnimator animator1 = downloadingList.getItemAnimator();
        if (animator1 instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator1).setSupportsChangeAnimations(false);
        }

        WrapContentManager manager2 = new WrapContentManager(DownloadManagerActivity.this, LinearLayoutManager.VERTICAL, false);
        downloadedList.setNestedScrollingEnabled(false);
        downloadedList.setLayoutManager(manager2);
        RecyclerView.ItemAnimator animator2 = downloadedList.getItemAnimator();
        if (animator2 instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator2).setSupportsChangeAnimations(false);
        }
        WrapContentManager manager3 = new WrapContentManager(DownloadManagerActivity.this, LinearLayoutManager.VERTICAL, false);
        fileManagerList.setNestedScrollingEnabled(false);
        fileManagerList.setLayoutManager(manager3);
        RecyclerView.ItemAnimator animator3 = fileManagerList.getItemAnimator();
        if (animator3 instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator3).setSupportsChangeAnimations(false);
        }
    }

    /**
     * Shares the single selected finished item through the app's FileProvider authority. Nothing
     * happens when the selection is empty; a toast appears for a multi-item selection or a video
     * item.
     */
    private void shareSelectedFile() {
        List<Object> items = downloadedAdapter.getSelectedItems();
        // isCanShare is false when the last updateSelectAllState call saw no selected item.
        if (items == null || !isCanShare) {
            return;
        }
        if (items.size() > 1) {
            Toast.makeText(this, "单次只能分享一个文件", Toast.LENGTH_SHORT).show();
        } else if (items.size() == 1) {
            Object item = items.get(0);
            if (item instanceof DownloadEntity) {
                String fileName = ((DownloadEntity) item).getFileName();
                DeviceUtils.shareFile(this, fileName, downloadPathHome1 + fileName, getPackageName() + ".fileprovider");
            } else {
                Toast.makeText(this, "暂不支持分享该文件", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Bottom bar modes: 0 shows the download path bar and ends edit mode on the finished list, 1
     * shows cancel and the selection actions, and 2 shows only the new-folder bar. Any other value
     * changes nothing.
     */
    private void setBottomBarMode(int mode) {
        if (mode == 0) {
            relativeDownloadToolbarHome.setVisibility(View.VISIBLE);
            cancelText.setVisibility(View.GONE);
            linearDownloadOptionHome.setVisibility(View.GONE);
            relativeLayout.setVisibility(View.GONE);
            downloadedAdapter.setEditMode(false);
            downloadedAdapter.notifyDataSetChanged();
        } else if (mode == 1) {
            relativeDownloadToolbarHome.setVisibility(View.GONE);
            cancelText.setVisibility(View.VISIBLE);
            linearDownloadOptionHome.setVisibility(View.VISIBLE);
            relativeLayout.setVisibility(View.GONE);
            // Share and rename are hidden while the in-progress tab is checked, which leaves
            // select-all and delete.
            downloadSelectShape.setVisibility(downloadingTab.isChecked() ? View.GONE : View.VISIBLE);
            renameSelection.setVisibility(downloadingTab.isChecked() ? View.GONE : View.VISIBLE);
        } else if (mode == 2) {
            relativeDownloadToolbarHome.setVisibility(View.GONE);
            cancelText.setVisibility(View.GONE);
            linearDownloadOptionHome.setVisibility(View.GONE);
            relativeLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the finished items whose category matches the given label, with the same priority as
     * refreshFileCategories: video, apk, audio, document, archive, then other. Unlike the counting
     * there, empty names are not skipped, and a label matching none of the six gives an empty
     * list.
     */
    public ArrayList<Object> filterByCategory(String category) {
        ArrayList<Object> result = new ArrayList<>();
        for (int i = 0; i < completedDownloads.size(); i++) {
            String fileName = "";
            String url = "";
            Object item = completedDownloads.get(i);
            if (item instanceof DownloadEntity) {
                DownloadEntity download = (DownloadEntity) item;
                fileName = download.FileName;
                url = download.Url;
            } else if (item instanceof VideoTaskItem) {
                VideoTaskItem video = (VideoTaskItem) item;
                fileName = video.getFileName();
                url = video.getUrl();
            }
            if (MediaFileUtil.containsVideoExt(url) || MediaFileUtil.isVideoFile(fileName)) {
                if (category.equals("视频")) {
                    result.add(item);
                }
            } else if (MediaFileUtil.isApkFile(fileName)) {
                if (category.equals("安装包")) {
                    result.add(item);
                }
            } else if (MediaFileUtil.containsAudioExt(url) || MediaFileUtil.isAudioFile(fileName)) {
                if (category.equals("音频")) {
                    result.add(item);
                }
            } else if (MediaFileUtil.isDocumentFile(fileName)) {
                if (category.equals("文档")) {
                    result.add(item);
                }
            } else if (MediaFileUtil.isArchiveFile(fileName)) {
                if (category.equals("压缩文件")) {
                    result.add(item);
                }
            } else if (category.equals("其它")) {
                result.add(item);
            }
        }
        return result;
    }


    /**
     * Sets the tab titles from the list sizes, then, unless suppressed, picks a tab. The intent's
     * initialTab wins; otherwise it is the in-progress tab when it has items, else the finished
     * tab when that has items, else the in-progress tab with the empty view. Checking a button
     * fires onTabChecked, which lays out the views.
     */
    public void updateTabs() {
        downloadingTab.setText("正缓存下载(" + activeDownloads.size() + ")");
        downloadedTab.setText("已缓存下载(" + completedDownloads.size() + ")");
        if (!suppressTabUpdate) {
            // initialTab is not reset here, so every full refresh returns to the requested tab.
            if (initialTab == 0) {
                downloadingTab.setChecked(true);
            } else if (initialTab == 1) {
                downloadedTab.setChecked(true);
            } else if (activeDownloads.size() > 0) {
                // Checking a button that is already checked fires no change event, so the layout
                // is shown directly.
                if (downloadingTab.isChecked()) {
                    downloadingLayout.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                } else {
                    downloadingTab.setChecked(true);
                }
            } else if (completedDownloads.size() > 0) {
                downloadedTab.setChecked(true);
            } else if (downloadingTab.isChecked()) {
                downloadingLayout.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                downloadingTab.setChecked(true);
            }

            // After a completion, the finished tab overrides the choice above whenever it has
            // items.
            if (needRefresh && completedDownloads.size() > 0) {
                downloadedTab.setChecked(true);
            }
        }
        // The suppression lasts for one call only.
        suppressTabUpdate = false;
    }

    /**
     * Updates the titles and the visible layout for the current tab without changing which tab is
     * checked; the file manager tab is left as it is.
     */
    public void refreshTabVisibility() {
        downloadingTab.setText("正缓存下载(" + activeDownloads.size() + ")");
        downloadedTab.setText("已缓存下载(" + completedDownloads.size() + ")");
        if (downloadingTab.isChecked()) {
            if (activeDownloads.size() == 0) {
                downloadingLayout.setVisibility(View.GONE);
                downloadedLayout.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                downloadingLayout.setVisibility(View.VISIBLE);
                downloadedLayout.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
            }
        } else if (downloadedTab.isChecked()) {
            if (completedDownloads.size() == 0) {
                downloadingLayout.setVisibility(View.GONE);
                downloadedLayout.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                downloadingLayout.setVisibility(View.GONE);
                downloadedLayout.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Request code 100 with RESULT_OK reloads both lists and keeps the current tab; the video
     * listener is not registered again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == 100) {
            suppressTabUpdate = true;
            reloadDownloads();
            loadDownloadData(false);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linear_download_cancel:
                if (isCanShare) {
                    // A hidden finished layout makes the in-progress list the target.
                    if (downloadedLayout.getVisibility() == View.GONE) {
                        downloadingAdapter.confirmDeleteSelected();
                    } else {
                        downloadedAdapter.confirmDeleteSelected();
                    }
                }
                break;
            // The result of toggleSelectAll sets both hasItems and the select-all label. On the
            // finished list, hasMissingFiles greys out share and rename.
            case R.id.linear_download_select_all:
                boolean allSelected;
                if (downloadedLayout.getVisibility() == View.GONE) {
                    allSelected = downloadingAdapter.toggleSelectAll();
                    updateSelectAllState(allSelected, allSelected, false, false);
                } else {
                    allSelected = downloadedAdapter.toggleSelectAll();
                    updateSelectAllState(allSelected, allSelected, false, downloadedAdapter.hasMissingFiles());
                }
                break;
            case R.id.linear_select_download_shape:
                shareSelectedFile();
                break;
            // Placeholder row that shows a notice toast and logs an analytics event.
            case R.id.relative_bottomview_new_folder:
                Toast.makeText(DownloadManagerActivity.this, "该功能尚在开发中，即将上线", Toast.LENGTH_SHORT).show();
                BrowserUtils.logEvent("download_manager_click_new_folder");
                break;
            // Opens the rename prompt for exactly one selected finished item, filled in with its
            // current name. A second click while the prompt is showing does nothing.
            case R.id.linear_download_select_rename:
                List<Object> selectedItems = downloadedAdapter.getSelectedItems();
                if (selectedItems.size() == 1) {
                    if (renameDialog != null && renameDialog.isShowing()) {
                        return;
                    }
                    Object item = selectedItems.get(0);
                    PromptDialog.Builder builder = new PromptDialog.Builder(this);
                    builder.setType(3);
                    // The lambda captures this item, so the rename targets it even if the
                    // selection changes while the prompt is open.
                    builder.setInputCallback((buttonState, input) -> renameItem(item, buttonState, input));
                    builder.setDefaultText(item instanceof DownloadEntity ? ((DownloadEntity) item).getFileName() : ((VideoTaskItem) item).getFileName());
                    renameDialog = builder.build();
                    renameDialog.show();
                }
                break;
            case R.id.cancel_download:
                exitSelectionMode();
                break;
            // Import confirm: parses the bookmarks file and opens the folder selection dialog. The
            // path is rebuilt as "storage" plus the piece after the first "storage" (up to any
            // second one). A path without that word, or a file with fewer than two DL elements,
            // throws IndexOutOfBoundsException, which is caught, and then only the prompt closes.
            case R.id.btn_book_mark_positive:
                try {
                    String[] split = bookMarks.split("storage");
                    String sdPath = "storage" + split[1];
                    File file = new File(sdPath);
                    // The second DL element (index 1) is the one whose headings, links and
                    // paragraphs are read.
                    dt = Jsoup.parse(file, "UTF-8", "").getElementsByTag("DL").get(1);
                    h3 = dt.getElementsByTag("H3");
                    anchors = dt.getElementsByTag("A");
                    paragraphs = dt.getElementsByTag("p");
                    showBookMarksDialog1(h3, anchors);
                } catch (IOException | IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
                // Dismissed in every case, parse failures included.
                bookmarksDialog.dismiss();
                break;
            case R.id.btn_book_mark_cancel:
                bookmarksDialog.dismiss();
                break;
            // Folder confirm: for each folder from index 1 on, collects into pList the DT elements
            // of the matching paragraph's children that contain a link entry. The loop stops at
            // the shorter of the heading and paragraph lists.
            case R.id.btn_bookmark_positive:
                if (h3.size() != 0) {
                    // Starting at 1 means the first heading and first paragraph are never
                    // collected.
                    for (int i = 1; i < h3.size() && i < paragraphs.size(); i++) {
                        Element element1 = paragraphs.get(i);
                        List<Elements> secondLevel = new ArrayList<>();
                        for (int i1 = 0; i1 < element1.childrenSize(); i1++) {
                            Element element = element1.child(i1);
                            if (element.toString().contains("<DT><A")) {
                                secondLevel.add(element.getElementsByTag("DT"));
                            }
                        }
                        pList.add(secondLevel);
                    }
                }
                bookmarksSelectDialog.dismiss();
                break;
            case R.id.btn_bookmark_cancel:
                bookmarksSelectDialog.dismiss();
                break;
            // Copies the primary download folder path that is shown in the path bar.
            case R.id.btn_copy_download_url:
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // 将文本内容放到系统剪贴板里。
                cm.setPrimaryClip(ClipData.newPlainText("Label", downloadPathHome1+""));
                Toast.makeText(this, "复制成功", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    /**
     * Startup order: go to the splash screen if the app is not initialised, stop if there is no
     * database, bind the service, build the views, load the data, then register the refresh
     * receiver.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishing here leaves fields such as the receiver and the adapters unset for the rest of
        // the lifecycle.
        if (!AppConstants.appInitialized) {
            DeviceUtils.startActivitySafely(this,
                    new Intent(this, SplashActivity.class));
            finish();
            return;
        }
        database = DatabaseManager.getInstance(this).getDatabase();
        // Without a database the screen stays open, but none of the setup below runs.
        if (database == null) {
            return;
        }
        downloadDao = new DownloadStore(database, this);
        // Binding completes asynchronously, and onServiceConnected is delivered on the main thread
        // after onCreate returns, so the adapters it uses already exist from initViews.
        bindService(new Intent(getApplicationContext(), DownloadService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        initViews();
        // The import prompt opens before the lists load and does not depend on them.
        checkBookmarksUrl();
        // reloadDownloads clears the lists and fills the DownloadEntity rows; loadDownloadData
        // then appends the video rows, registers the video listener and posts the first full
        // refresh.
        reloadDownloads();
        loadDownloadData(true);
        bindClickListeners();
        // Action string of the refresh broadcasts, which DownloadRefreshReceiver checks again.
        IntentFilter filter = new IntentFilter("cy.browser.core.controller.sendbroadrefreshui");
        receiver = new DownloadRefreshReceiver();
        // Not exported, so only broadcasts from this app reach the receiver (the flag exists from
        // API 33; the androidx.core in the build predates ContextCompat's form of this call).
        if (android.os.Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    /**
     * All teardown steps share one try block, so a failure in an earlier step skips the later ones
     * and the exception is swallowed.
     */
    @Override
    protected void onDestroy() {
        try {
            // Static flag reset so that the next instance does not start on the finished tab.
            needRefresh = false;
            unregisterReceiver(receiver);
            unbindService(serviceConnection);
            VideoDownloadManager.getInstance().removeDownloadListener(videoTaskListener);
        } catch (Exception e) {

        }

        super.onDestroy();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Any state but GONE counts, so an invisible option bar also makes back leave selection
        // mode instead of closing the screen.
        if (linearDownloadOptionHome != null&&linearDownloadOptionHome.getVisibility() != View.GONE) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                exitSelectionMode();
                return true; // 消费掉这个事件，不再让系统处理
            }
        }
        return super.onKeyDown(keyCode, event); // 其他按键正常处理
    }


    /**
     * Handles refresh broadcasts by their "type" extra. Type 1 rebinds the service for a
     * DownloadEntity, type 2 marks a pause (rebinding for a DownloadEntity, updating the row for a
     * video) and type 3 reloads all data. Rebinding makes onServiceConnected run again, which
     * refreshes waiting states and registers the callback again.
     */
    class DownloadRefreshReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("cy.browser.core.controller.sendbroadrefreshui")) {
                // A missing "type" reads as 0, which does nothing.
                int updateType = intent.getIntExtra("type", 0);
                Serializable serializable = intent.getSerializableExtra("entity");
                switch (updateType) {
                    case 0:
                        break;
                    case 1:
                        if (serializable instanceof DownloadEntity) {
                            unbindService(serviceConnection);
                            Intent it1 = new Intent(DownloadManagerActivity.this.getApplicationContext(), DownloadService.class);
                            bindService(it1, serviceConnection, BIND_AUTO_CREATE);
                        }
                        break;
                    case 2:
                        if (serializable instanceof DownloadEntity) {
                            downloadingAdapter.markEntityPaused((DownloadEntity) serializable);
                            unbindService(serviceConnection);
                            Intent it1 = new Intent(DownloadManagerActivity.this.getApplicationContext(), DownloadService.class);
                            bindService(it1, serviceConnection, BIND_AUTO_CREATE);
                        } else {
                            // Anything that is not a DownloadEntity is cast to VideoTaskItem, and
                            // a null "entity" extra reaches updateTask as null.
                            downloadingAdapter.updateTask((VideoTaskItem) serializable);
                        }
                        break;
                    case 3:
                        // needRefresh is reset so that the reload does not force the finished tab.
                        // suppressTabUpdate is not set, so updateTabs chooses the tab again.
                        needRefresh = false;
                        reloadDownloads();
                        loadDownloadData(false);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.acti_download_manager;
    }

}
