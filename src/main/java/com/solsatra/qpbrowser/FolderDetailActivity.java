/*
 * Shows the entries stored under one favorites folder, identified by the folder timestamp in the
 * launching intent, and lets the user open, reorder, edit, copy and delete them. refreshList is
 * the hub: it reloads the folder's children from HistoryDao, switches between the empty view and
 * the list, creates or refills the UrlListAdapter and reattaches a drag helper, and the mutation
 * paths shown here end by calling it. initViews must run before initListeners, because the
 * listeners and refreshList use the views and DAO it sets up. A long-press records
 * selectedPosition, which the popup menu's actions read later. Bulk actions rely on the adapter's
 * editMode and per-item check flags, and deletions go through a confirmation dialog.
 */
package com.solsatra.qpbrowser;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormetra.publiccode.entity.UrlEntity;
import com.tormetra.publiccode.util.DeviceUtils;
import com.solsatra.qpbrowser.adapter.UrlListAdapter;
import com.solsatra.qpbrowser.adapter.UrlTextAdapter;
import com.solsatra.qpbrowser.database.DatabaseManager;
import com.solsatra.qpbrowser.database.HistoryDao;
import com.solsatra.qpbrowser.favorite.FavoriteListFragment;
import com.solsatra.qpbrowser.utils.BrowserUtils;
import com.solsatra.qpbrowser.utils.PreferenceStore;
import com.solsatra.qpbrowser.utils.RecyclerDragHelper;
import com.solsatra.qpbrowser.utils.UrlOrderUtil;
import com.solsatra.qpbrowser.view.costom.MaxHeightRecyclerView;
import com.solsatra.qpbrowser.view.dialog.TemplateDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements OnClickListener so the layout buttons and the confirmation dialog's buttons all go
 * through the single onClick switch.
 */
public class FolderDetailActivity extends UmengStatisticsBaseActivity implements View.OnClickListener {
    /**
     * Stays null if DatabaseManager has no database when initViews runs.
     */
    private HistoryDao urlDao;
    /**
     * Children of the current folder. refreshList replaces the object rather than editing it, and
     * the item click handler indexes into it by adapter position.
     */
    private ArrayList<UrlEntity> urlList = new ArrayList<>();
    private ArrayList<UrlEntity> folderList = new ArrayList<>();
    /**
     * Entries waiting for delete or copy. It holds either the single long-pressed item or the
     * adapter's checked items, and it is cleared when the delete dialog is confirmed or cancelled.
     */
    private List<UrlEntity> selectedList = new ArrayList<>();
    private LinearLayoutManager layoutManager;
    private UrlListAdapter favoriteAdapter;
    private TemplateDialog confirmDialog;
    private PopupWindow popupWindow;
    private Vibrator vibrator;
    private LinearLayout emptyLayout;
    private LinearLayout normalBar, editBar;
    private RecyclerView recyclerView;
    private RelativeLayout backLayout;
    private TextView editTextView;
    private TextView addTextView;
    /**
     * Delete classification passed to the dialog as its subtype: 0 when only filetype 0 entries
     * are selected (also used for a single popup delete), 1 when only filetype 1 entries are
     * selected, and 2 when both kinds are present.
     */
    private int deleteMode = 0;
    /**
     * True means the next select-all press checks every item. It flips after each press and is
     * reset to true on cancel.
     */
    private boolean allSelected = true;
    private ItemTouchHelper itemTouchHelper;
    /**
     * Timestamps of the selected filetype 1 entries. When deleteMode is non-zero, the confirm step
     * also deletes rows whose parent id is in this list.
     */
    private List<Long> selectedTimestamps = new ArrayList<>();
    private TextView titleTextView;
    private Button copyButton, selectAllButton, deleteButton, cancelButton;
    /**
     * Adapter position of the most recently long-pressed item; the popup's delete, edit and move
     * actions read it.
     */
    private int selectedPosition;
    /**
     * Folder id taken from the intent. It is used as the parent id for the child query, drag
     * handling, new entries and copy filtering.
     */
    private long folderTimestamp;
    private String folderName;
    private int lastPosition;

    /**
     * Static flag read in onResume: when true, initListeners runs again and the flag is reset to
     * false.
     */
    public static boolean refreshOnResume = false;

    /**
     * Binds views and sends their clicks to onClick. folderName must already be read from the
     * intent, because the title is set from it here.
     */
    private void initViews() {
        recyclerView = findViewById(R.id.fav_recyclerview);
        backLayout = findViewById(R.id.backLay);
        titleTextView = findViewById(R.id.title_title_tv);
        editBar = findViewById(R.id.edit_bar);
        emptyLayout = findViewById(R.id.empty_ll);
        copyButton = findViewById(R.id.btn_copy);
        selectAllButton = findViewById(R.id.btn_selectall);
        deleteButton = findViewById(R.id.btn_delete);
        cancelButton = findViewById(R.id.btn_cancel_collect);
        normalBar = findViewById(R.id.normal_bar);
        addTextView = findViewById(R.id.fav_left_btn);
        editTextView = findViewById(R.id.fav_right_tv);

        copyButton.setOnClickListener(this);

        selectAllButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        addTextView.setOnClickListener(this);
        editTextView.setOnClickListener(this);
        titleTextView.setText(folderName);
        backLayout.setOnClickListener(this);

        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        if (database != null) {
            this.urlDao = new HistoryDao(database, BrowserApplication.appContext);
        }
    }

    /**
     * refreshList runs first so the adapter exists. If the folder is empty on the first call, no
     * adapter has been created yet, so the method returns before it wires item listeners, the
     * vibrator or the popup.
     */
    private void initListeners() {
        refreshList();

        if (favoriteAdapter == null) {
            return;
        }
        favoriteAdapter.setOnItemLongClickListener(new UrlListAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, int position) {
                if (popupWindow != null) {//如果已经打开了一个悬浮框，那么需要关闭
                    if (popupWindow.isShowing()) popupWindow.dismiss();
                }
                // A fresh popup is built for each long-press and stored in the field, so the menu
                // actions dismiss the window that is actually showing.
                popupWindow = createPopupMenu();//创建新的悬浮框
                selectedPosition = position;
                vibrate();
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                // The menu's y position is the pressed item's top screen coordinate plus
                // BrowserUtils.dpToPx(54), which places the menu just below that point.
                showPopupMenu(view, location[1] + BrowserUtils.dpToPx(54));
                lastPosition = position;
            }
        });

        favoriteAdapter.setOnItemClickListener(new UrlListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                String contentURL = urlList.get(position).getUrl();
                if (contentURL.contains("://")) {
                } else {
                    contentURL = "http://" + contentURL;
                }
                Intent intent = new Intent(FolderDetailActivity.this, BrowserActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("url", contentURL);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                DeviceUtils.startActivitySafely(FolderDetailActivity.this, intent);
            }
        });

        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // A popup is prebuilt so popupWindow is non-null before the first long-press.
        createPopupMenu();
        popupWindow = createPopupMenu();
    }


    /**
     * The lint check for the VIBRATE permission is suppressed on this method.
     */
    @SuppressLint("MissingPermission")
    private void vibrate() {
        // This plays a 50 ms one-shot vibration, then plays this pattern once (repeat index -1
        // means no repeat). In Android patterns the first value is a delay before the first
        // on-period.
        long[] pattern = {50, 0, 0, 0};
        vibrator.vibrate(50);
        vibrator.vibrate(pattern, -1);
    }

    /**
     * Builds the long-press menu with delete, edit, move-up and move-down actions. Each action
     * reads selectedPosition and dismisses the field popupWindow, not the local one returned here.
     */
    private PopupWindow createPopupMenu() {
        View popupView = View.inflate(this, R.layout.pop_favorite_menu_view, null);
        TextView collectTextView = popupView.findViewById(R.id.tv_delect_favorite);
        TextView favoriteEditTextView = popupView.findViewById(R.id.tv_edit_favorite_name);
        TextView favoriteUpTextView = popupView.findViewById(R.id.tv_favorite_up);
        TextView favoriteDownTextView = popupView.findViewById(R.id.tv_favorite_down);

        collectTextView.setText(getString(R.string.delete));
        favoriteEditTextView.setVisibility(View.VISIBLE);
        favoriteUpTextView.setVisibility(View.VISIBLE);
        favoriteDownTextView.setVisibility(View.VISIBLE);

        collectTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A position of -1 means nothing is selected, so delete does nothing.
                if (selectedPosition == -1) return;
                try {
                    UrlEntity collectModel = favoriteAdapter.getItems().get(selectedPosition);
                    // A new one-item list replaces selectedList, so a single delete never reuses
                    // an earlier bulk selection.
                    selectedList = new ArrayList<>();
                    selectedList.add(collectModel);
                    deleteMode = 0;
                    showDeleteDialog(deleteMode);
                } catch (SQLiteFullException sqLiteFullException) {
                    Toast.makeText(FolderDetailActivity.this, "存储空间已满，请及时清理", Toast.LENGTH_SHORT).show();
                } catch (Exception exception) {
                }
                popupWindow.dismiss();
            }
        });


        favoriteEditTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Edit opens AddFavoriteActivity with collecttype 1 under request code 104;
                // onActivityResult reloads the list when that request returns RESULT_OK.
                UrlEntity entity = favoriteAdapter.getItems().get(selectedPosition);
                Intent intent = new Intent(FolderDetailActivity.this, AddFavoriteActivity.class);
                intent.putExtra("UrlEntity", entity);
                intent.putExtra("collecttype", 1);
                intent.putExtra("parentfileid", folderTimestamp);
                intent.putExtra("createfoldername", folderName);
                startActivityForResult(intent, 104);
                popupWindow.dismiss();
            }
        });

        favoriteUpTextView.setOnClickListener(view -> moveUpFavorite(view));

        favoriteDownTextView.setOnClickListener(view -> moveDownFavorite(view));

        // This local shadows the field; the caller decides whether to keep it.
        PopupWindow popupWindow = new PopupWindow(popupView);

        // Fixed size of 125 by 176 dp.
        popupWindow.setWidth(BrowserUtils.dpToPx(125));
        popupWindow.setHeight(BrowserUtils.dpToPx(176));
        // Taps outside the popup can dismiss it.
        popupWindow.setOutsideTouchable(true);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });

        return popupWindow;
    }

    /**
     * Moves the long-pressed entry using move type 1 (move-down uses 2). Exceptions, for example
     * from an out-of-range selectedPosition, are printed, and the popup still closes.
     */
    private void moveUpFavorite(View view) {
        try {
            UrlEntity entity = favoriteAdapter.getItems().get(selectedPosition);
            moveEntity(entity, 1);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        popupWindow.dismiss();
    }

    private void moveDownFavorite(View view) {
        try {
            UrlEntity entity = favoriteAdapter.getItems().get(selectedPosition);
            moveEntity(entity, 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        popupWindow.dismiss();
    }

    private void showPopupMenu(View view, int y) {
        try {
            // Gravity 0 positions the menu by raw coordinates: x is the anchor's width minus 117
            // dp, and y is the value computed at long-press.
            popupWindow.showAtLocation(view, 0, view.getWidth() - BrowserUtils.dpToPx(117), y);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks UrlOrderUtil for a new orderby value from the DAO, the move type and the entity's
     * parent id, stores it with DAO update mode 2, then reloads so the list shows the new order.
     */
    private void moveEntity(UrlEntity entity, int moveType) {
        long newOrderby = UrlOrderUtil.calcOrderbyForEdge(urlDao, moveType, entity.getParentfileid());
        entity.setOrderby(newOrderby);
        urlDao.update(entity, 2);
        refreshList();
    }


    /**
     * The empty branch shows the empty layout, disables the edit button with a grey that depends
     * on night mode, and clears an existing adapter without creating one. The non-empty branch
     * creates the adapter once and refills it on later calls.
     */
    private void refreshList() {
        urlList = urlDao.getChildren(folderTimestamp);
        if (urlList.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            editTextView.setEnabled(false);
            int color = BrowserApplication.isNightMode ? 0xff353c41 : 0xffC8C8C8;
            editTextView.setTextColor(color);
            if (favoriteAdapter != null) {
                favoriteAdapter.setItems(urlList);
                favoriteAdapter.notifyDataSetChanged();
            }
            return;
        }
        emptyLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        editTextView.setEnabled(true);
        int textColor = BrowserApplication.isNightMode ? getResources().getColor(R.color.tv_night) : getResources().getColor(R.color.tv_title_color);
        editTextView.setTextColor(textColor);
        if (favoriteAdapter == null) {
            layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            favoriteAdapter = new UrlListAdapter(this, urlList, urlDao,folderTimestamp,folderName);
            recyclerView.setAdapter(favoriteAdapter);
        } else {
            favoriteAdapter.setItems(urlList);
            favoriteAdapter.notifyDataSetChanged();
        }
        // The old helper is detached first so two helpers never handle drags on the same
        // RecyclerView at once.
        if (itemTouchHelper != null) {
            itemTouchHelper.attachToRecyclerView(null);
        }
        // A new helper is needed after each reload because it is given the current urlList object,
        // which this method has just replaced.
        itemTouchHelper = new RecyclerDragHelper().createDragHelper(favoriteAdapter, urlList, this.urlDao, folderTimestamp);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        favoriteAdapter.setItemTouchHelper(itemTouchHelper);
    }

    private void showDeleteDialog(int deleteMode) {
        TemplateDialog.Builder builder = new TemplateDialog.Builder(this);
        // The dialog's buttons report back to onClick, which handles public_content_ts_queding and
        // public_content_ts_quxiao.
        builder.setClickListener(this);
        builder.setType(4);
        builder.setSubType(deleteMode);
        // Kept in confirmDialog so the dialog-button branches in onClick can dismiss it.
        confirmDialog = builder.build();
        confirmDialog.show();
    }

    /**
     * Offers every folder except the current one, plus a top-level target, as copy destinations.
     * Picking one copies the list there, refreshes this screen and sets
     * FavoriteListFragment.refreshOnResume to true.
     */
    private void showCopyFolderDialog(final List<UrlEntity> list) {
        folderList = this.urlDao.getFolders();
        for (int i = 0; i < folderList.size(); i++) {
            // Leaves out the folder being viewed as a copy target.
            if (Long.valueOf(folderList.get(i).getTimestamp()).longValue() == this.folderTimestamp) {
                folderList.remove(i);
            }
        }

        // Synthetic first entry with timestamp 0, so choosing it passes 0 as the destination
        // folder id to copyToFolder.
        UrlEntity orderCollectModel = new UrlEntity();
        orderCollectModel.setTitle(BrowserUtils.rewriteUrl(this, "收藏"));
        long time = System.currentTimeMillis();
        orderCollectModel.setTimestamp(0L);
        orderCollectModel.setType(2);
        orderCollectModel.setOrderby(time);
        folderList.add(0, orderCollectModel);

        Dialog dialog = new Dialog(FolderDetailActivity.this, R.style.BottomDialog);
        View contentView = LayoutInflater.from(FolderDetailActivity.this).inflate(R.layout.dialog_copy_to_folder, null);
        // Reassigns the layoutManager field to the dialog list's manager.
        layoutManager = new LinearLayoutManager(FolderDetailActivity.this, LinearLayoutManager.VERTICAL, false);
        MaxHeightRecyclerView mRecyclerView = (MaxHeightRecyclerView) contentView.findViewById(R.id.recyclerview_folder);
        mRecyclerView.setLayoutManager(layoutManager);
        UrlTextAdapter urlTextAdapter = new UrlTextAdapter(folderList, FolderDetailActivity.this);
        mRecyclerView.setAdapter(urlTextAdapter);
        TextView cancelTextView = (TextView) contentView.findViewById(R.id.text_cancel);
        urlTextAdapter.setOnItemClickListener(new UrlTextAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                dialog.dismiss();
                long newfolderid = folderList.get(position).getTimestamp();
                urlDao.copyToFolder(list, newfolderid);
                BrowserUtils.showToast(getString(R.string.folder_copy_done));
                refreshList();
                FavoriteListFragment.refreshOnResume = true;
            }
        });

        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(contentView);

        // setContentView has already given the view layout params; they are widened here to the
        // full screen width.
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        contentView.setLayoutParams(layoutParams);
        dialog.getWindow().setGravity(Gravity.BOTTOM);//设置弹出位置
        dialog.getWindow().setWindowAnimations(R.style.BottomFromBottomAni);
        dialog.show();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A result code of -1 is Activity.RESULT_OK. Only the edit request (104) triggers a
        // reload.
        if (resultCode == -1 && requestCode == 104) {
            refreshList();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.backLay:
                finish();
                break;
            case R.id.fav_left_btn:
                Intent intent = new Intent(FolderDetailActivity.this, AddFavoriteActivity.class);
                // Adding an item opens AddFavoriteActivity with collecttype 3 and this folder as
                // the parent, without waiting for a result.
                intent.putExtra("collecttype", 3);
                intent.putExtra("parentfileid", folderTimestamp);
                intent.putExtra("createfoldername", folderName);
                startActivity(intent);
                break;
            case R.id.fav_right_tv:
                // With an empty list the bars are swapped but the adapter, which may be null, is
                // not touched.
                if (urlList.size() == 0) {
                    normalBar.setVisibility(View.GONE);
                    editBar.setVisibility(View.VISIBLE);
                    return;
                }
                normalBar.setVisibility(View.GONE);
                editBar.setVisibility(View.VISIBLE);
                recyclerView.setEnabled(false);
                // editMode is toggled, not set. The cancel branch toggles it back, so these two
                // buttons must stay paired.
                favoriteAdapter.editMode = !favoriteAdapter.editMode;
                favoriteAdapter.notifyDataSetChanged();
                break;
            case R.id.btn_cancel_collect:
                // Cancel unchecks every item, resets the select-all label and flag, and restores
                // the normal bar.
                selectAllButton.setText("全选");
                for (int i = 0; i < urlList.size(); i++) {
                    urlList.get(i).isCheck = false;
                }
                allSelected = true;
                normalBar.setVisibility(View.VISIBLE);
                editBar.setVisibility(View.GONE);
                recyclerView.setEnabled(true);
                favoriteAdapter.editMode = !favoriteAdapter.editMode;
                favoriteAdapter.notifyDataSetChanged();
                break;
            case R.id.btn_selectall:
                if (favoriteAdapter == null) {
                    return;
                }
                // Select-all works only while the adapter is in edit mode.
                if (!favoriteAdapter.editMode) return;
                if (allSelected) {
                    selectAllButton.setText("取消全选");
                    for (int i = 0; i < urlList.size(); i++) {
                        urlList.get(i).isCheck = true;
                    }
                    allSelected = false;
                } else {
                    selectAllButton.setText("全选");
                    for (int i = 0; i < urlList.size(); i++) {
                        urlList.get(i).isCheck = false;
                    }
                    allSelected = true;
                }
                favoriteAdapter.notifyDataSetChanged();
                return;
            case R.id.btn_delete:
                if (favoriteAdapter == null) {
                    return;
                }
                selectedList = favoriteAdapter.getCheckedItems();
                if (selectedList.size() == 0) {
                    BrowserUtils.showToast(getString(R.string.folder_delete_none));
                    return;
                }
                boolean containurl = false;
                boolean containurlfolder = false;
                // For example, one filetype 1 entry and two filetype 0 entries set both flags,
                // which gives deleteMode 2. Each filetype 1 entry also adds its timestamp to
                // selectedTimestamps.
                for (int i = 0; i < selectedList.size(); i++) {
                    if (selectedList.get(i).getFiletype() == 1) {
                        selectedTimestamps.add(Long.valueOf(selectedList.get(i).getTimestamp()));
                        containurl = true;
                    }
                    if (selectedList.get(i).getFiletype() == 0) {
                        containurlfolder = true;
                    }
                }
                if (containurlfolder && containurl) {
                    deleteMode = 2;
                } else if (containurl && !containurlfolder) {
                    deleteMode = 1;
                } else if (!containurl && containurlfolder) {
                    deleteMode = 0;
                }
                showDeleteDialog(deleteMode);
                break;
            // Confirm deletes the selected rows, and in modes 1 and 2 it also deletes rows whose
            // parent id is in selectedTimestamps. Both lists are then cleared before the reload.
            case R.id.public_content_ts_queding:
                try {
                    if (deleteMode == 0) {
                        urlDao.deleteEntities(selectedList);
                    } else {
                        urlDao.deleteEntities(selectedList);
                        urlDao.deleteByParentIds(selectedTimestamps);
                    }
                    selectedTimestamps.clear();
                    selectedList.clear();
                    refreshList();
                    HashMap<String, String> map = new HashMap<>();
                    int loginType = PreferenceStore.getUserLoginType(this);
                } catch (SQLiteFullException sqLiteFullException) {
                    Toast.makeText(FolderDetailActivity.this, "存储空间已满，请及时清理", Toast.LENGTH_SHORT).show();
                } catch (Exception exception) {
                }
                // The dialog closes even when the delete threw.
                confirmDialog.dismiss();
                break;
            case R.id.public_content_ts_quxiao:
                // Cancelling drops the pending selection so the next delete starts with empty
                // lists.
                selectedTimestamps.clear();
                selectedList.clear();
                confirmDialog.dismiss();
                break;
            case R.id.btn_copy:
                if (this.favoriteAdapter == null) {
                    return;
                }
                // Copy uses the adapter's checked items and does nothing beyond a toast when none
                // are checked.
                selectedList = this.favoriteAdapter.getCheckedItems();
                if (this.selectedList.size() == 0) {
                    BrowserUtils.showToast(getString(R.string.folder_copy_none));
                    return;
                }
                showCopyFolderDialog(selectedList);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folder_detail);

        // Both extras are read before initViews, because it sets the title and refreshList queries
        // by folderTimestamp. The timestamp falls back to -1002 when the extra is missing.
        folderTimestamp = getIntent().getLongExtra("timestamp", -1002);
        folderName = getIntent().getStringExtra("foldername");

        initViews();
        initListeners();


    }

    @Override
    protected void onResume() {
        super.onResume();
        if (refreshOnResume) {
            // Runs the whole initListeners again (reload plus fresh listeners and popup), only
            // when the static flag was set.
            initListeners();
            refreshOnResume = false;
        }
    }

    @Override
    public boolean isPageTrackingDisabled() {
        return false;
    }


}
