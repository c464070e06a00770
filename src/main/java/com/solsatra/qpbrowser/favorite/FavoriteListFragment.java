/*
 * Shows saved url entries and folders in a RecyclerView and handles opening, moving, deleting,
 * renaming and reordering them, with subclasses supplying loadEntities and deleteEntity.
 * refreshData runs loadEntities on a pool thread, stores the result in entities and posts message
 * 0 to refreshHandler. On the main thread the handler gives that list to FavoriteGridAdapter,
 * rebuilds the drag helper and updates the empty view and bottom bars. The "type", "isadd" and
 * "type_from" arguments read in onCreateView decide which buttons, bars and menu items appear, and
 * onViewCreated builds the adapter from the dao and flags set there. The long-press popup, the
 * edit dialog and the option dialog all report back through onClick, sharing selectedList,
 * operateTimestamps, operateCode and editEntity with the actions that opened them.
 */
package com.solsatra.qpbrowser.favorite;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormetra.publiccode.entity.UrlEntity;
import com.tormetra.publiccode.noveltranscode.db.BookDao;
import com.tormetra.publiccode.noveltranscode.db.BookDatabaseHelper;
import com.tormetra.publiccode.util.ConfigPrefs;
import com.tormetra.publiccode.util.DeviceUtils;
import com.solsatra.qpbrowser.AddFavoriteActivity;
import com.solsatra.qpbrowser.BrowserApplication;
import com.solsatra.qpbrowser.FolderDetailActivity;
import com.solsatra.qpbrowser.R;
import com.solsatra.qpbrowser.UserCentreActivity;
import com.solsatra.qpbrowser.adapter.FavoriteGridAdapter;
import com.solsatra.qpbrowser.adapter.MainPagerAdapter;
import com.solsatra.qpbrowser.adapter.UrlTextAdapter;
import com.solsatra.qpbrowser.database.DatabaseManager;
import com.solsatra.qpbrowser.database.HistoryDao;
import com.solsatra.qpbrowser.utils.BookmarkSync;
import com.solsatra.qpbrowser.utils.BrowserUtils;
import com.solsatra.qpbrowser.utils.PreferenceStore;
import com.solsatra.qpbrowser.utils.RecyclerDragHelper;
import com.solsatra.qpbrowser.utils.SiteInfo;
import com.solsatra.qpbrowser.utils.ThreadPoolManager;
import com.solsatra.qpbrowser.utils.UrlOrderUtil;
import com.solsatra.qpbrowser.view.costom.MaxHeightRecyclerView;
import com.solsatra.qpbrowser.view.dialog.BookmarkEditDialog;
import com.solsatra.qpbrowser.view.dialog.ConfirmDialog;
import com.solsatra.qpbrowser.view.dialog.TemplateDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The type Favorite history fragment.
 */
public abstract class FavoriteListFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set to refresh the record list on the next resume.
     */
    public static boolean refreshOnResume;

    /**
     * Opened in onCreateView over the shared database and left null when DatabaseManager has no
     * database; it is handed to the adapter and to every drag helper built in refreshHandler.
     */
    private HistoryDao favoriteDao;

    /**
     * The Root layout.
     */
    public RelativeLayout rootLayout;
    /**
     * The Create button.
     */
    public Button createButton, syncButton, featureButton, moreButton, editButton, moveButton, selectAllButton, favoriteButton, cancelButton;
    /**
     * Assigned in onViewCreated, so it is null before the view exists; updateScroll checks for
     * that.
     */
    public RecyclerView recyclerView;
    /**
     * The Recycler helper.
     */
    private ItemTouchHelper itemTouchHelper;
    /**
     * Opens a clicked url.
     */
    protected MainPagerAdapter.OnTitleChangeListener urlOpener;
    /**
     * Built in onViewCreated; resume and the refreshData task test it for null to tell whether the
     * view has been set up yet.
     */
    private FavoriteGridAdapter favoriteAdapter;
    /**
     * Hot-site rows from querySites("1"), loaded only when fromTypeArg is set; a null or empty
     * list makes hotHeaderCount return 0.
     */
    private List<SiteInfo> folderList;
    /**
     * Entry picked by the popup's edit item; onClick renames it when the edit dialog saves in any
     * mode other than 1.
     */
    private UrlEntity editEntity;
    private Vibrator vibrator;
    /**
     * Index into the adapter's entity list of the long-pressed row, with the header row already
     * subtracted; the popup's delete, edit, up and down items read it.
     */
    private int selectedPosition;

    private PopupWindow popupMenu;
    private View emptyView;
    /**
     * Move targets, reloaded from the dao each time showMoveDialog opens.
     */
    private ArrayList<UrlEntity> folderEntities = new ArrayList<>();
    private LinearLayoutManager linearLayoutManager;
    private GridLayoutManager gridLayoutManager;

    /**
     * Replaced as a whole by refreshData's pool-thread task when loadEntities returns a list, then
     * passed to the adapter on the main thread by refreshHandler.
     */
    protected ArrayList<UrlEntity> entities = new ArrayList<>();
    private List<String> infoList = new ArrayList<>();
    /**
     * Holds the same index as selectedPosition while the popup is open and goes back to -1 when it
     * closes, so the delete item does nothing without a pressed row.
     */
    private int menuPosition = -1;
    /**
     * isAddMode hides every bottom control, waitingForLogin marks that handleAddAction opened the
     * login page so onResume can reload, and fromTypeArg turns on the hot-site header.
     */
    private boolean isAddMode, waitingForLogin = false, fromTypeArg = false;
    /**
     * Entries the option dialog will delete; filled by the popup's delete item or the delete
     * button and cleared in onClick on confirm or cancel.
     */
    private List<UrlEntity> selectedList = new ArrayList<>();
    private LinearLayout normalBar, editBar;
    /**
     * Comes from the "type" argument: 1 shows only the add/clear button, 3 has no bottom bar and
     * no edit or move menu items, and any other value shows the normal bar.
     */
    private int listType = 1;

    /**
     * True when the next press of the select-all button checks every entry; it flips on each press
     * and is set back to true when edit mode is cancelled.
     */
    private boolean selectAllPending = true;
    private BookmarkEditDialog editDialog;
    private TemplateDialog optionDialog;
    /**
     * Timestamps of the folders being deleted; onClick passes them to deleteByParentIds, since
     * showMoveDialog uses a folder's timestamp as the parent id of entries moved into it.
     */
    private List<Long> operateTimestamps = new ArrayList<>();

    /**
     * Describes the pending deletion: 0 for entries only, 1 for folders only, 2 for both; it
     * becomes the option dialog's sub type, and on confirm 0 skips the child deletion.
     */
    private int operateCode = 0;

    @SuppressLint("HandlerLeak")
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // refreshData only ever sends message 0.
            if (msg.what == 0 && entities != null) {
                favoriteAdapter.setUrlEntities(entities);
                // Detaches the old helper first; otherwise two helpers would both react to drags
                // on the same RecyclerView.
                if (itemTouchHelper != null) itemTouchHelper.attachToRecyclerView(null);
                // A new helper is needed on every load because it is built over this entities
                // list, which refreshData has just replaced.
                itemTouchHelper = new RecyclerDragHelper().createDragHelper(favoriteAdapter, entities,
                        favoriteDao, 0L);
                itemTouchHelper.attachToRecyclerView(recyclerView);
                favoriteAdapter.setItemTouchHelper(itemTouchHelper);
                favoriteAdapter.notifyDataSetChanged();
                updateEmptyState(entities);
            }
        }
    };
    /**
     * Lets refreshData skip reloading the hot list on its first call, which comes from
     * onViewCreated right after that method has already loaded it.
     */
    private boolean firstResume = true;

    /**
     * Builds an option dialog of type 4 whose sub type is operateCode; its confirm and cancel
     * buttons come back to onClick as public_content_ts_queding and public_content_ts_quxiao.
     */
    private void showOptionDialog(int type) {
        TemplateDialog.Builder builder = new TemplateDialog.Builder(getActivity());
        builder.setClickListener(this);
        builder.setType(4);
        builder.setSubType(type);
        optionDialog = builder.build();
        optionDialog.show();
    }

    /**
     * Inflates a fresh popup with delete, edit, up and down items; onItemLongClick builds one for
     * each long press, so the items always match the current listType.
     */
    private PopupWindow createPopupMenu() {
        View view = View.inflate(context,
                org.adblockplus.libadblockplus.R.layout.pop_favorite_menu_view, null);
        TextView deleteTv = view.findViewById(org.adblockplus.libadblockplus.R.id.tv_delect_favorite);
        TextView editTv = view.findViewById(org.adblockplus.libadblockplus.R.id.tv_edit_favorite_name);

        TextView upMove = view.findViewById(org.adblockplus.libadblockplus.R.id.tv_favorite_up);
        TextView downMove = view.findViewById(org.adblockplus.libadblockplus.R.id.tv_favorite_down);
        // The edit and move items show for every list type except 1, and for type 1 the delete
        // item gets the bookmark-delete text.
        boolean isEnable = listType != 1;
        deleteTv.setText(isEnable ? context.getString(R.string.delete) : context.getString(R.string.delete_bookmark));

        if (editTv != null) {
            editTv.setVisibility(isEnable ? View.VISIBLE : View.GONE);
            upMove.setVisibility(isEnable ? View.VISIBLE : View.GONE);
            downMove.setVisibility(isEnable ? View.VISIBLE : View.GONE);
        }
        // list type 3 only offers deleting the bookmark
        if (listType == 3) {
            editTv.setVisibility(View.VISIBLE);
            editTv.setVisibility(View.GONE);

            upMove.setVisibility(View.GONE);
            downMove.setVisibility(View.GONE);
            deleteTv.setText("删除此书签");
        }

        deleteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuPosition == -1) {
                    return;
                }

                // In add mode, and for list types other than 0 and 2, the subclass deletes at
                // once; for types 0 and 2 a folder goes through the confirm dialog and a plain
                // entry is deleted directly.
                if (isAddMode || (listType != 0 && listType != 2)) {
                    deleteEntity(menuPosition);
                } else {

                    UrlEntity entity = favoriteAdapter.getUrlEntities().get(
                            selectedPosition);
                    // For a folder, its timestamp is kept so that confirming also removes its
                    // children, and the option dialog opens with operateCode 1.
                    if (entity.getFiletype() == 1) {
                        operateTimestamps.add(entity.getTimestamp());
                        operateCode = 1;
                        selectedList.add(entity);
                        showOptionDialog(operateCode);
                    }

                    if (entity.getFiletype() == 0) {
                        operateCode = 0;
                        deleteEntity(menuPosition);
                    }

                }

                // Dismissing runs the dismiss listener below, which sets menuPosition back to -1.
                popupMenu.dismiss();
            }
        });
        editTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editEntity = favoriteAdapter.getUrlEntities().get(selectedPosition);
                // Plain entries open AddFavoriteActivity with collecttype 1; folders only get a
                // new title through the edit dialog, which saves in onClick.
                if (editEntity.getFiletype() == 0) {
                    Intent intent = new Intent(getActivity(), AddFavoriteActivity.class);
                    intent.putExtra("collecttype", 1);
                    intent.putExtra("UrlEntity", editEntity);
                    intent.putExtra("parentfileid", 0);
                    intent.putExtra("createfoldername", "收藏");
                    startActivity(intent);
                } else {
                    if (editDialog == null) {
                        // Mode 2 tells onClick to rename editEntity instead of creating a folder.
                        editDialog = new BookmarkEditDialog(context, v2 -> FavoriteListFragment.this.onClick(v2), 2);
                    }
                    editDialog.setInputText(editEntity.getTitle());
                    editDialog.show();
                }
                popupMenu.dismiss();
            }
        });
        upMove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    UrlEntity urlEntity = favoriteAdapter.getUrlEntities().get(selectedPosition);
                    // Mode 1 comes from the up item and mode 2 from the down item; a failed lookup
                    // or update is only logged, so the menu still closes.
                    setEntityOrder(urlEntity, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                popupMenu.dismiss();
            }
        });
        downMove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    UrlEntity urlEntity = favoriteAdapter.getUrlEntities().get(selectedPosition);
                    setEntityOrder(urlEntity, 2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                popupMenu.dismiss();
            }
        });

        // Fixed size of 125 by 176 dp; touches outside the popup close it.
        PopupWindow pw = new PopupWindow(view);
        pw.setWidth(BrowserUtils.dpToPx(125));
        pw.setHeight(BrowserUtils.dpToPx(176));
        pw.setOutsideTouchable(true);
        pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Resetting here keeps a stale index from reaching the delete item after the menu
                // closes.
                menuPosition = -1;
            }
        });
        return pw;
    }

    private void onAddButtonClick(View v) {
        handleAddAction();
    }

    /**
     * The sync button shares handleAddAction with the add button, which syncs or asks for login
     * for every list type except 1.
     */
    private void onSyncButtonClick(View v) {
        handleAddAction();
    }

    /**
     * Opens the bottom dialog in its second layout, with the add-folder and create-folder items.
     */
    private void onMoreButtonClick(View v) {
        showAddDialog(2);
    }

    private void onEditButtonClick(View v) {
        enterEditMode();
    }

    /** Rows the adapter shows ahead of the entries: the hot-site header, while the hot list has sites. */
    private int hotHeaderCount() {
        // For example, with fromTypeArg set and five hot sites this gives 1; a null or empty hot
        // list gives 0.
        return fromTypeArg && folderList != null && folderList.size() > 0 ? 1 : 0;
    }

    /**
     * Turns an adapter position into an entity index by subtracting addCount; with one header row,
     * position 0 gives -1, which is the header, so nothing opens.
     */
    private void openEntity(int position, int addCount) {
        int index = position - addCount;
        if( index < 0 ) return;
        if (urlOpener != null && entities != null && entities.size() > 0) {
            String url = entities.get(index).getUrl();
            // List type 3 sets a flag for the url's host before opening it.
            if (listType == 3) {
                ConfigPrefs.setFlagValue(context, DeviceUtils.getHost(url), 1);
            }

            if (!url.contains("://")) {
                url = "http://" + url;
            }
            urlOpener.onTitleChanged(url);
        }
    }

    /**
     * Shows a bottom sheet of the current folders; picking one moves every entry in toMoveList
     * under that folder, shows a toast and reloads.
     */
    private void showMoveDialog(final List<UrlEntity> toMoveList) {

        folderEntities = favoriteDao.getFolders();
        Dialog dialog = new Dialog(getActivity(), R.style.BottomDialog);
        View dview = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_ui_up_view, null);
        linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        MaxHeightRecyclerView recycleView = dview.findViewById(R.id.mhrv_content);
        recycleView.setLayoutManager(linearLayoutManager);

        final UrlTextAdapter rAdapter = new UrlTextAdapter(folderEntities, getActivity());
        recycleView.setAdapter(rAdapter);
        TextView cancelTv = dview.findViewById(R.id.tv_cancel);
        rAdapter.setOnItemClickListener(new UrlTextAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // The chosen folder's timestamp becomes the parentfileid of the moved entries.
                long parentFileId = folderEntities.get(position).getTimestamp();
                favoriteDao.moveEntities(toMoveList, parentFileId);
                BrowserUtils.showToast(context.getString(R.string.move_favorite_entity));
                refreshData();
                dialog.dismiss();
            }
        });
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(dview);
        ViewGroup.LayoutParams layoutParams = dview.getLayoutParams();
        layoutParams.width = getResources().getDisplayMetrics().widthPixels; // 设置dialog宽度为屏幕的宽度
        dview.setLayoutParams(layoutParams);
        // Anchored to the bottom of the screen at full width, so it opens as a bottom sheet.
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setWindowAnimations(R.style.BottomFromBottomAni);
        dialog.show();
    }

    /**
     * The x offset puts the popup's left edge 117 dp in from the anchor's right edge, and y is
     * given by the caller; a failure to show is only logged.
     */
    private void showPopupAt(View anchorView, final int y) {
        try {
            popupMenu.showAtLocation(anchorView, Gravity.NO_GRAVITY, anchorView.getWidth() - BrowserUtils.dpToPx(117), y);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Asks UrlOrderUtil for a new orderby inside the entry's own parent folder, saves it with
     * update mode 2 and reloads the list.
     */
    private void setEntityOrder(UrlEntity entity, int mode) {
        long mOrderid = UrlOrderUtil.calcOrderbyForEdge(favoriteDao, mode, entity.getParentfileid());
        entity.setOrderby(mOrderid);
        favoriteDao.update(entity, 2);
        refreshData();
    }

    /**
     * Returns true only when it closed an open popup, so the caller can treat the touch as
     * handled; the event values are not read.
     */
    public boolean onPopupTouch(int eventType, float mposx, float mposy) {
        if (popupMenu != null && popupMenu.isShowing()) {
            popupMenu.dismiss();
            return true;
        }
        return false;
    }

    /**
     * Sets the listener that opens a clicked url; called before the list's view is made.
     */
    public void setAdapterListener(MainPagerAdapter.OnTitleChangeListener listener) {
        urlOpener = listener;
    }

    /**
     * Scrolls the list to the given row (MainPagerAdapter.resetAll passes 0).
     */
    public void updateScroll(int position, int x, int y) {
        // Does nothing before onViewCreated has set recyclerView.
        if (recyclerView != null) {
            recyclerView.scrollToPosition(position);
        }
    }

    /**
     * Closes the long-press menu while the pager is paused.
     */
    public void pause() {
        // Calls onPopupTouch only so that an open popup gets closed.
        onPopupTouch(0, 0, 0);
    }

    /**
     * Reloads the list once the pager is back, if its view exists.
     */
    public void resume() {
        // favoriteAdapter is null until onViewCreated, so no reload happens before the view
        // exists.
        if (favoriteAdapter != null) {
            refreshData();
        }
    }


    /**
     * Create novel dao novel dao.
     *
     * @return the novel dao
     */
    protected BookDao createNovelDao() {
        // Returns null when the helper has no database open, so callers must check the result.
        SQLiteDatabase db = BookDatabaseHelper.getInstance(context).getDatabase();
        if (db == null) {
            return null;
        }
        return new BookDao(db, context);
    }


    /**
     * Create favorite dao favorite dao.
     *
     * @return the favorite dao
     */
    protected HistoryDao createFavoriteDao() {
        // Builds a new dao over the shared database on each call, or returns null when there is
        // none; handleAddAction and onClick close the database after using it.
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        if (db == null) {
            return null;
        }
        return new HistoryDao(db, context);
    }

    /**
     * Shows the bottom options dialog.
     */
    public void showAddDialog(int type) {
        // Type 1 shows the first group, whose three items only close the dialog; any other type
        // shows the add-folder, create-folder and cancel items.
        final Dialog dialog = new Dialog(getActivity(), R.style.BottomDialog);
        View dview = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_more_bottom_ui_view, null);

        LinearLayout ll_first = dview.findViewById(R.id.ll_bookmark_clicked);
        LinearLayout ll_second = dview.findViewById(R.id.ll_favorites_of_bookmarks);
        TextView tv_add_qq = (TextView) dview.findViewById(R.id.tv_add_qq);
        TextView tv_help = (TextView) dview.findViewById(R.id.tv_help);
        TextView tv_faver_history = (TextView) dview.findViewById(R.id.tv_faver_history);
        TextView tv_add_favorite = (TextView) dview.findViewById(R.id.tv_add_favorite);
        TextView tv_createfolder = (TextView) dview.findViewById(R.id.tv_createfolder);
        TextView tv_cancel = (TextView) dview.findViewById(R.id.tv_cancel);
        if (type == 1) {
            ll_first.setVisibility(View.VISIBLE);
            ll_second.setVisibility(View.GONE);
            tv_add_qq.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            tv_help.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            tv_faver_history.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } else {
            ll_first.setVisibility(View.GONE);
            ll_second.setVisibility(View.VISIBLE);
            tv_add_favorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the sheet first, then opens the edit dialog in mode 1, whose save in
                    // onClick creates a top-level folder.
                    dialog.dismiss();
                    if (editDialog == null) {
                        editDialog = new BookmarkEditDialog(context, v1 -> FavoriteListFragment.this.onClick(v1), 1);
                    }
                    editDialog.show();
                }
            });
            tv_createfolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Collecttype 3 with parentfileid 0 creates the folder at the top level.
                    Intent intent = new Intent(getActivity(), AddFavoriteActivity.class);
                    intent.putExtra("collecttype", 3);
                    intent.putExtra("parentfileid", 0);
                    intent.putExtra("createfoldername", "收藏");
                    startActivity(intent);
                }
            });
            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

        }
        dialog.setContentView(dview);
        ViewGroup.LayoutParams layoutParams = dview.getLayoutParams();
        layoutParams.width = getResources().getDisplayMetrics().widthPixels; // 设置dialog宽度为屏幕的宽度
        dview.setLayoutParams(layoutParams);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setWindowAnimations(R.style.BottomFromBottomAni);
        dialog.show();
    }

    /**
     * Updates the empty view and the bottom bars for the given list.
     *
     * @param list the list
     */
    public void updateEmptyState(ArrayList<UrlEntity> list) {
        // A null list leaves every view unchanged.
        if (list != null) {
            if (list.size() == 0) {
                // With fromTypeArg set, an empty list hides the empty view and all bottom controls
                // rather than showing them.
                if (fromTypeArg) {
                    emptyView.setVisibility(View.GONE);
                    createButton.setVisibility(View.GONE);
                    normalBar.setVisibility(View.GONE);
                    editBar.setVisibility(View.GONE);

                } else {
                    emptyView.setVisibility(View.VISIBLE);
                    if (listType == 1) {// listType 1 shows the add button
                        createButton.setVisibility(View.VISIBLE);
                        normalBar.setVisibility(View.GONE);
                        editBar.setVisibility(View.GONE);
                    } else {
                        createButton.setVisibility(View.GONE);
                        // The normal bar shows only when the edit bar is hidden, so an open edit
                        // mode keeps its own bar.
                        normalBar.setVisibility(editBar.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                        // The four edit-bar buttons are greyed out and disabled because an empty
                        // list has nothing to edit, move, select or delete.
                        int defColor = Color.parseColor(BrowserApplication.isNightMode ? "#353c41" : "#C8C8C8");
                        editButton.setTextColor(defColor);
                        editButton.setClickable(false);
                        editButton.setEnabled(false);
                        moveButton.setTextColor(defColor);
                        moveButton.setClickable(false);
                        moveButton.setEnabled(false);
                        selectAllButton.setTextColor(defColor);
                        selectAllButton.setClickable(false);
                        selectAllButton.setEnabled(false);
                        favoriteButton.setTextColor(defColor);
                        favoriteButton.setClickable(false);
                        favoriteButton.setEnabled(false);
                    }
                    recyclerView.setVisibility(View.GONE);
                }
            } else {
                emptyView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                if (isAddMode) {
                    createButton.setVisibility(View.GONE);
                    normalBar.setVisibility(View.GONE);
                    editBar.setVisibility(View.GONE);
                } else {
                    if (listType == 1) {
                        createButton.setVisibility(View.VISIBLE);
                        normalBar.setVisibility(View.GONE);
                        editBar.setVisibility(View.GONE);
                    } else {
                        createButton.setVisibility(View.GONE);
                        // Same rule as the empty case: an open edit bar keeps the normal bar
                        // hidden.
                        normalBar.setVisibility(editBar.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                        int normalColor = BrowserApplication.isNightMode ? context.getResources()
                                .getColor(org.adblockplus.libadblockplus.R.color.tv_night) : context.getResources().getColor(org.adblockplus.libadblockplus.R.color.tv_title_color);
                        editButton.setTextColor(normalColor);
                        editButton.setClickable(true);
                        editButton.setEnabled(true);
                        selectAllButton.setTextColor(normalColor);
                        selectAllButton.setClickable(true);
                        selectAllButton.setEnabled(true);
                        favoriteButton.setTextColor(normalColor);
                        favoriteButton.setClickable(true);
                        favoriteButton.setEnabled(true);
                        // Move is enabled only when the list holds at least one folder, since
                        // folders are the only move targets; otherwise this branch leaves it as it
                        // was.
                        boolean containFolder = false;
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).getFiletype() == 1) {
                                containFolder = true;
                            }
                        }
                        if (containFolder) {
                            moveButton.setTextColor(normalColor);
                            moveButton.setClickable(true);
                            moveButton.setEnabled(true);
                        }
                    }
                }
            }

            // list type 3 has no bottom bar
            if (listType == 3) {
                normalBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Clears the favorites for list type 1, otherwise syncs or asks the user to log in.
     */
    public void handleAddAction() {
        if (listType == 1) {// Favorite:Clear button
            ConfirmDialog confirmDialog = new ConfirmDialog(context, new ConfirmDialog.ConfirmCallback() {
                @Override
                public void onConfirm() {
                    // Stops when onCreateView found no database; the delete itself goes through a
                    // fresh dao, and the database is closed right after.
                    if (favoriteDao == null) {
                        return;
                    }
                    createFavoriteDao().deleteByType(1);
                    DatabaseManager.getInstance().closeDatabase();
                    // Empties the local list and redraws it, then switches to the empty view
                    // without a reload.
                    entities.clear();
                    favoriteAdapter.notifyDataSetChanged();
                    updateEmptyState(entities);
                }

                @Override
                public void onCancel() {
                }
            }, R.style.SimpleDialog);
            confirmDialog.setHeaderText(context.getString(R.string.book_clear_favorite));
            confirmDialog.setCancelText("取消");
            confirmDialog.setConfirmText("确认");
            confirmDialog.setCancelable(true);
            confirmDialog.show();
            confirmDialog.showResult();
        } else {// sync when logged in, otherwise open the login page
            // Any login type other than 0 counts as logged in, so pending bookmarks are synced.
            if (PreferenceStore.getUserLoginType(context) != 0) {
                BookmarkSync.getInstance().syncPending();
            } else {
                // Tells onResume to reload once the login page returns with a logged-in user.
                waitingForLogin = true;
                Intent loginIntent = new Intent(context, UserCentreActivity.class);
                loginIntent.putExtra("from", 1);
                ((Activity) context).startActivityForResult(loginIntent, 2070);
            }
        }
    }

    /**
     * Enter edit mode.
     */
    public void enterEditMode() {

        // Swaps the normal bar for the edit bar, disables the list view, sets the edit-bar
        // listeners again on every call and flips the adapter into edit mode.
        normalBar.setVisibility(View.GONE);
        editBar.setVisibility(View.VISIBLE);
        recyclerView.setEnabled(false);
        moveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (favoriteAdapter == null) {
                    return;
                }
                // Takes the entries the user has checked in the adapter.
                selectedList = favoriteAdapter.getCheckedEntities();

                if (selectedList.size() == 0) {
                    BrowserUtils.showToast(getActivity().getString(R.string.no_entity_choosen));
                    return;
                } else {
                    // Any folder in the selection stops the move with a toast, so only plain
                    // entries are ever moved.
                    for (int i = 0; i < selectedList.size(); i++) {
                        if (selectedList.get(i).getFiletype() == 1) {
                            BrowserUtils.showToast(getActivity().getString(R.string.cannot_move_folder));
                            return;
                        }
                    }
                }
                showMoveDialog(selectedList);
            }
        });
        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only while the adapter is in edit mode, setting isCheck on every entry and
                // swapping the button text.
                if (favoriteAdapter.editMode) {
                    if (selectAllPending) {
                        selectAllButton.setText("取消全选");
                        for (int i = 0; i < entities.size(); i++) entities.get(i).isCheck = true;
                        selectAllPending = !selectAllPending;
                    } else {
                        selectAllButton.setText("全选");
                        for (int i = 0; i < entities.size(); i++) entities.get(i).isCheck = false;
                        selectAllPending = !selectAllPending;
                    }
                    favoriteAdapter.notifyDataSetChanged();
                }
            }
        });

        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedList = favoriteAdapter.getCheckedEntities();
                if (selectedList.size() == 0) {
                    BrowserUtils.showToast(getActivity().getString(R.string.please_select_entity));
                    return;
                } else {
                    boolean containFolder = false;
                    boolean containEntity = false;
                    // Cleared first so that it holds only the folders from this selection.
                    operateTimestamps.clear();
                    for (int i = 0; i < selectedList.size(); i++) {

                        if (selectedList.get(i).getFiletype() == 1) {
                            containFolder = true;
                            operateTimestamps.add(selectedList.get(i).getTimestamp());
                        }

                        if (selectedList.get(i).getFiletype() == 0) {
                            containEntity = true;
                        }

                    }
                    // For example, one folder and two entries give 2, folders only give 1, and
                    // entries only give 0.
                    if (containFolder && containEntity) {
                        operateCode = 2;
                    } else if (containFolder && !containEntity) {
                        operateCode = 1;
                    } else if (!containFolder && containEntity) {
                        operateCode = 0;
                    }

                    showOptionDialog(operateCode);
                }


            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing when the list is empty.
                if (entities == null || entities.size() <= 0) return;
                selectAllButton.setText("全选");
                // Unchecks every entry and resets selectAllPending, so the next edit session
                // starts with nothing checked.
                for (int i = 0; i < entities.size(); i++) entities.get(i).isCheck = false;
                selectAllPending = true;
                normalBar.setVisibility(View.VISIBLE);
                editBar.setVisibility(View.GONE);
                recyclerView.setEnabled(true);
                favoriteAdapter.editMode = !favoriteAdapter.editMode;
                favoriteAdapter.notifyDataSetChanged();

            }
        });
        // Flips the adapter into edit mode; the cancel button flips it back.
        favoriteAdapter.editMode = !favoriteAdapter.editMode;
        favoriteAdapter.notifyDataSetChanged();

    }

    /**
     * Handles clicks from the edit dialog and the option dialog.
     *
     * @param v the v
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.dialog_bookmark_btn_cancel:
                // The dialog is set to null so the next open builds a new one, because its mode is
                // fixed when it is created.
                editDialog.dismiss();
                editDialog = null;
                break;
            case R.id.dialog_bookmark_btn_save:// 收藏，添加书签确定事件
                EditText et = editDialog.getInput();
                // Folder titles are read through a fresh dao, which is then closed; they are used
                // for the duplicate check in both create and rename.
                ArrayList<UrlEntity> urlEntities = createFavoriteDao().getFolders();
                DatabaseManager.getInstance().closeDatabase();
                boolean checkTag = false;
                String tag = et.getText().toString();
                // An empty name is turned down with a toast before anything is saved.
                if (tag.equals("")) {
                    BrowserUtils.showToastCenter(context.getString(R.string.add_favorite_nameEmpty));
                    return;
                }
                for (UrlEntity entity : urlEntities) {
                    if (tag.equals(entity.getTitle())) {
                        checkTag = true;
                        break;
                    }
                }
                // A name equal to any existing folder title is turned down.
                if (checkTag) {
                    BrowserUtils.showToastCenter(context.getString(R.string.add_favorite_nameExist));
                    return;
                }
                // Mode 1 creates a top-level folder (type 2, filetype 1) stamped with the current
                // time.
                if (editDialog.getMode() == 1) {
                    UrlEntity entity = new UrlEntity();
                    entity.setTitle(BrowserUtils.rewriteUrl(context, tag));
                    entity.setUrl("");   // as AddFavoriteActivity stores a folder: the sync upload reads every url
                    entity.setTimestamp(System.currentTimeMillis());
                    entity.setType(2);
                    entity.setFiletype(1);
                    try {
                        long order = UrlOrderUtil.calcOrderbyForEdge(favoriteDao, 3, entity.getParentfileid());
                        // When calcOrderbyForEdge returns -1, the order falls back to the creation
                        // timestamp.
                        entity.setOrderby(order == -1 ? entity.getTimestamp() : order);
                        favoriteDao.insert(entity);
                        BrowserUtils.showToastCenter(
                                context.getString(R.string.add_folder_success));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Rename path: editEntity was set by the popup's edit item; a failed update is
                    // dropped without any message.
                    String name = BrowserUtils.rewriteUrl(context, tag);
                    editEntity.setTitle(name);
                    try {
                        favoriteDao.updateTitle(editEntity);
                        BrowserUtils.showToastCenter(
                                context.getString(R.string.save_success));
                    } catch (Exception e) {
                    }

                }
                // Clears the input and drops the dialog after a save, then reloads so the new or
                // renamed folder shows.
                et.setText("");
                editDialog.dismiss();
                editDialog = null;
                refreshData();
                break;
            case R.id.dialog_bookmark_img_close_dialog:
                editDialog.dismiss();
                editDialog = null;
                break;

            case R.id.public_content_ts_queding:// confirm deletion
                try {
                    // Code 0 means only entries were selected; any other code also removes the
                    // children of the selected folders through their timestamps.
                    if (operateCode == 0) {
                        favoriteDao.deleteEntities(selectedList);
                    } else {
                        favoriteDao.deleteEntities(selectedList);
                        favoriteDao.deleteByParentIds(operateTimestamps);
                    }
                    operateTimestamps.clear();
                    selectedList.clear();
                    refreshData();
                    HashMap<String, String> map = new HashMap<String, String>();
                    int type = PreferenceStore.getUserLoginType(context);
                } catch (SQLiteFullException e) {
                    Toast.makeText(context, "存储空间已满，请及时清理", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
                }
                // The option dialog closes whether or not the deletion worked.
                optionDialog.dismiss();

                break;
            case R.id.public_content_ts_quxiao:
                // Cancel drops the pending selection and folder timestamps, so the next deletion
                // starts clean.
                selectedList.clear();
                operateTimestamps.clear();
                optionDialog.dismiss();
                break;

            default:
                break;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Arguments must be set; listType falls back to 0 when "type" is missing.
        View v = View.inflate(context, R.layout.fragment_favorite_history, null);
        // anyway get the params from the bundle
        Bundle bundle = getArguments();
        listType = bundle.getInt("type");
        isAddMode = bundle.getBoolean("isadd", false);
        fromTypeArg = bundle.getBoolean("type_from", false);
        rootLayout = v.findViewById(R.id.rl_favorite_bottom);
        createButton = v.findViewById(R.id.btn_add_history);
        syncButton = v.findViewById(R.id.btn_sync_history);
        featureButton = v.findViewById(R.id.btn_feature_history);
        moreButton = v.findViewById(R.id.btn_more_history);

        editButton = v.findViewById(R.id.btn_edit_favorite);
        normalBar = v.findViewById(R.id.linear_normal);
        editBar = v.findViewById(R.id.linear_delete_or_move);

        moveButton = v.findViewById(R.id.btn_move);
        selectAllButton = v.findViewById(R.id.btn_select_all);
        favoriteButton = v.findViewById(R.id.btn_delete_favorite);
        cancelButton = v.findViewById(R.id.btn_cancle);

        // Replaces infoList with the host activity's "infoList" extra, which can be null.
        if (infoList != null) {
            infoList = ((Activity) context).getIntent().getStringArrayListExtra("infoList");
        }
        // Add mode hides every bottom control and wires no listeners.
        if (isAddMode) {
            createButton.setVisibility(View.GONE);// 设置无操作的状态
            normalBar.setVisibility(View.GONE);
            editBar.setVisibility(View.GONE);
        } else {
            if (listType == 1) {// 收藏页面
                createButton.setVisibility(View.VISIBLE);
                normalBar.setVisibility(View.GONE);
                editBar.setVisibility(View.GONE);
            } else {// 历史收藏页面
                createButton.setVisibility(View.GONE);
                normalBar.setVisibility(View.VISIBLE);
                editBar.setVisibility(View.GONE);
            }
            // The button listeners are only set outside add mode.
            createButton.setOnClickListener(v12 -> onAddButtonClick(v12));
            syncButton.setOnClickListener(v13 -> onSyncButtonClick(v13));
            featureButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(context, "该功能尚在开发中，即将上线", Toast.LENGTH_SHORT).show();
                }
            });
            moreButton.setOnClickListener(v14 -> onMoreButtonClick(v14));
            editButton.setOnClickListener(v15 -> onEditButtonClick(v15));
        }
        // A non-empty infoList hides the add button but keeps its space.
        if (infoList != null && infoList.size() > 0)
            createButton.setVisibility(View.INVISIBLE);

        // The dao is only created when a database is open, so favoriteDao may stay null.
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        if (db != null) {
            favoriteDao = new HistoryDao(db, context);
        }


        return v;
    }

    @Override
    public void onDestroy() {
        // Closes the shared database opened through DatabaseManager when the fragment goes away.
        DatabaseManager.getInstance().closeDatabase();
        super.onDestroy();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads after the login page returns with a user logged in; refreshOnResume is honoured
        // only by RecordListFragment instances and cleared after use.
        if (waitingForLogin && PreferenceStore.getUserLoginType(context) != 0) {
            refreshData();
        } else if (refreshOnResume && this instanceof RecordListFragment) {
            refreshData();
            refreshOnResume = false;
        }
        // Cleared either way, so a cancelled login does not cause a later reload.
        waitingForLogin = false;

    }

    /**
     * Sets up the list and loads the data into the {@link FavoriteGridAdapter}.
     */

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The adapter starts from the still-empty entities list and takes urlOpener as it is now,
        // so setAdapterListener has to be called before this runs.
        super.onViewCreated(view, savedInstanceState);

        favoriteAdapter = new FavoriteGridAdapter(context, entities,
                isAddMode, favoriteDao, urlOpener);
        recyclerView = view.findViewById(R.id.recycler_view);
        emptyView = view.findViewById(R.id.empty_view);
        // When fromTypeArg is set and the hot list is not empty, the adapter shows a hot-site
        // header at position 0, so every adapter position is one ahead of its index in entities.
        // For example, position 3 is entities.get(2). Listeners subtract hotHeaderCount() before
        // indexing.
        if (fromTypeArg) {
            try {
                // A failed query leaves folderList null, which turns the header off through
                // hotHeaderCount.
                folderList = favoriteDao.querySites("1");
            } catch (Exception e) {
            }
            favoriteAdapter.setHotList(folderList);
        }
        // A grid with one vertical column lays the entries out as a single list.
        gridLayoutManager = new GridLayoutManager(getActivity(), 1, LinearLayout.VERTICAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(favoriteAdapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A positive dy means scrolling down, which hides the soft keyboard.
                if (dy > 0) {
                    DeviceUtils.hideKeyboard((Activity) context);
                }
            }
        });
        favoriteAdapter.setItemClickListener(new FavoriteGridAdapter.ItemClickListener() {
            @Override
            public void onItemClick2(View view, int position) {
                // Quick repeated taps are ignored.
                if (BrowserUtils.isFastRepeat()) return;
                try {
                    // A tap while the popup is open only closes it.
                    if (popupMenu != null && popupMenu.isShowing()) {
                        popupMenu.dismiss();
                        return;
                    }
                    int filetype = 0;
                    if (fromTypeArg) {
                        filetype = entities.get(position - hotHeaderCount()).getFiletype();
                    } else {
                        filetype = entities.get(position).getFiletype();
                    }
                    // Folders open FolderDetailActivity with their timestamp and title; other
                    // entries go to openEntity with the header count subtracted.
                    if (filetype == 1) {
                        Intent intent = new Intent(getActivity(), FolderDetailActivity.class);
                        intent.putExtra("timestamp", entities.get(position - hotHeaderCount()).getTimestamp());
                        intent.putExtra("foldername", entities.get(position - hotHeaderCount()).getTitle());
                        startActivity(intent);
                    } else {
                        openEntity(position, hotHeaderCount());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure is logged and reported through the analytics agent.
                    MobclickAgent.reportError(context, e);
                }

            }


        });

        favoriteAdapter.setItemLongClickListener(new FavoriteGridAdapter.ItemLongClickListener() {

            @Override
            public void onItemLongClick(View view, int position) {

                if (popupMenu != null && popupMenu.isShowing()) {
                    popupMenu.dismiss();
                }
                // Builds a new popup on every long press, so its items follow the current
                // listType.
                popupMenu = createPopupMenu();
                popupMenu.setFocusable(true);
                selectedPosition = position - hotHeaderCount();
                vibrateFeedback();
                //show the popup window.
                int[] mPopArr = new int[2];
                view.getLocationOnScreen(mPopArr);

                // The popup appears 54 dp below the top of the pressed row.
                showPopupAt(view, mPopArr[1] + BrowserUtils.dpToPx(54));
                // Both are the entity index with the header offset removed; menuPosition goes
                // back to -1 when the popup closes.
                menuPosition = position - hotHeaderCount();
            }

        });

        InputMethodManager iM = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        vibrator = (Vibrator) context.getSystemService(Service.VIBRATOR_SERVICE);

        // A 48 dp bottom margin keeps the last rows clear of the bottom bar, except for list type
        // 3 and add mode, which have no bar.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
        // 不添加和历史选中的情况每页高度增加48dp (历史选中时不添加底部菜单栏)
        if (listType != 3 && !isAddMode) {
            params.bottomMargin = DeviceUtils.dpToPx(context, 48);
        } else {
            params.bottomMargin = 0;
        }

        recyclerView.setLayoutParams(params);

        createPopupMenu();
        // Shows the empty state for the initial empty list until the background load finishes.
        updateEmptyState(entities);// collect empty page set
        refreshData();

    }

    /**
     * Short haptic pulse for a long press; a repeat index of -1 plays the pattern once.
     */
    private void vibrateFeedback() {
        long[] pattern = {50, 0, 0, 0};
        vibrator.vibrate(pattern, -1);
        vibrator.vibrate(50);
    }

    /**
     * Loads the entities to display.
     *
     * @return the ArrayList
     */
    public abstract ArrayList<UrlEntity> loadEntities();

    /**
     * Deletes the entity at the given position.
     *
     * @param position the position
     */
    public abstract void deleteEntity(int position);

    /**
     * when the fragment operate, update the display. invoke this method.
     */
    public void refreshData() {

        // The load runs on the pool thread; a null result keeps the current list, and message 0
        // always follows so the handler redraws.
        ThreadPoolManager.getInstance().getExecutor().execute(new Runnable() {
            public void run() {
                if (favoriteAdapter == null) return;
                ArrayList<UrlEntity> loaded = loadEntities();
                if (loaded != null) entities = loaded;
                refreshHandler.sendEmptyMessage(0);
            }
        });
        // The hot list is reloaded on the calling thread, skipping the first call, since
        // onViewCreated loaded it just before calling this.
        if (fromTypeArg) {
            if (firstResume) {
                firstResume = false;
                return;
            }
            SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
            if (db == null) {
                return;
            }
            // A local dao used only for this query; the database is closed right after.
            HistoryDao favoriteDao = new HistoryDao(db, context);
            folderList = favoriteDao.querySites("1");
            DatabaseManager.getInstance().closeDatabase();
            favoriteAdapter.setHotList(folderList);
            favoriteAdapter.refreshHotAdapter();
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Only forwards to the base class.
        super.setUserVisibleHint(isVisibleToUser);
    }

}
