/*
 * Shows a home-page list of saved URL entries in a RecyclerView, optionally led by one header row
 * that holds a grid of hot sites. getItemCount and getItemViewType reserve position 0 for the
 * header whenever the hot list is non-empty, and onBindViewHolder shifts row positions down by one
 * to match. Rows change behaviour with the public editMode flag: checkboxes, edit icons and drag
 * handles in edit mode, and tap, long-press, add and open actions otherwise. A rename dialog for
 * filetype 1 entries reports its button clicks back to the adapter's own onClick, which validates
 * the name and saves it through the HistoryDao. The ItemTouchHelper and both item listeners must
 * be set before the rows they serve are touched.
 */
package com.solsatra.qpbrowser.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.ld.app.yiliubagame.GameListActivity;
import com.tormetra.publiccode.activity.news.NewslistpageActivity;
import com.tormetra.publiccode.entity.UrlEntity;
import com.tormetra.publiccode.util.DeviceUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.solsatra.qpbrowser.AddFavoriteActivity;
import com.solsatra.qpbrowser.BrowserApplication;
import com.solsatra.qpbrowser.settings.ServerConfig;
import com.solsatra.qpbrowser.database.DatabaseManager;
import com.solsatra.qpbrowser.database.HistoryDao;
import com.solsatra.qpbrowser.entity.PageInfoEntity;
import com.solsatra.qpbrowser.utils.AppConstants;
import com.solsatra.qpbrowser.utils.BrowserUtils;
import com.solsatra.qpbrowser.utils.PreferenceStore;
import com.solsatra.qpbrowser.utils.SiteInfo;
import com.solsatra.qpbrowser.view.HomeListviewHeader;
import com.solsatra.qpbrowser.view.dialog.BookmarkEditDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.adblockplus.libadblockplus.R;

/**
 * Acts as the rename dialog's click handler, so dialog button clicks arrive in onClick below.
 */
public class FavoriteGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener{
    private Context context;
    /**
     * Row data. It is shared with callers through getUrlEntities and setUrlEntities, and each
     * entry's isCheck flag records its selection.
     */
    private ArrayList<UrlEntity> urlEntities;
    /**
     * When true, rows show add/open buttons instead of a drag handle, and favoriteList decides
     * which one appears.
     */
    private boolean showFavoriteStatus;
    private HistoryDao favoriteStore;
    private MainPagerAdapter.OnTitleChangeListener urlClickListener;
    private DisplayImageOptions displayOptions;
    /**
     * A snapshot of the stored pages, loaded in the constructor and reloaded after each successful
     * add. Rows compare against it by URL, so pages added elsewhere show only after it is
     * reloaded.
     */
    private ArrayList<PageInfoEntity> favoriteList=new ArrayList<>();
    private SharedPreferences prefs;
    private ItemTouchHelper touchHelper;
    /**
     * The entry whose edit icon was tapped last. The rename save in onClick writes the new title
     * to it.
     */
    private UrlEntity currentEntity;
    private BookmarkEditDialog renameDialog;
    /**
     * Read only during binding, so a change shows only after the rows are rebound, for example
     * through notifyDataSetChanged.
     */
    public boolean editMode=false;
    private HotFragmentAdapter hotAdapter;
    private List<SiteInfo> hotList=new ArrayList<>();
    /**
     * True while a hot-site header occupies position 0. setHotList sets or clears it, and
     * getItemViewType can set it but never clears it.
     */
    private boolean hasHotHeader=false;
    private ItemClickListener itemClickListener;
    private ItemLongClickListener itemLongClickListener;

    /**
     * favoriteStore may be null, leaving favoriteList empty. The add button, however, uses
     * favoriteStore without a check.
     */
    public FavoriteGridAdapter(Context context, ArrayList<UrlEntity> urlEntities, boolean showFavoriteStatus, HistoryDao favoriteStore,  MainPagerAdapter.OnTitleChangeListener urlClickListener) {
        this.context = context;
        this.urlEntities = urlEntities;
        this.showFavoriteStatus = showFavoriteStatus;
        this.favoriteStore = favoriteStore;
        if (favoriteStore!=null){
            favoriteList=favoriteStore.getAllPages();
        }

        this.urlClickListener = urlClickListener;
        initImageOptions();
        prefs=context.getSharedPreferences("LableisChanged", Context.MODE_PRIVATE);
    }

    /**
     * Counts one extra slot for the header when hot sites exist. With 5 entries and a non-empty
     * hot list the count is 6. With no entries it is 1, the header alone. Without hot sites it is
     * just the entry count, 0 for a null list.
     */
    @Override
    public int getItemCount() {
        if (hotList!=null&&hotList.size()>0){
            if (urlEntities!=null&&urlEntities.size()>0){
                return urlEntities.size()+1;
            }else{
                return 1;
            }
        }else{
            if (urlEntities!=null&&urlEntities.size()>0){
                return urlEntities.size();
            }else {
                return 0;
            }
        }
    }
    /**
     * Returns 1 for the header and 2 for every row, the only two types onCreateViewHolder handles.
     * As a side effect it sets hasHotHeader when the hot list is non-empty, and onBindViewHolder
     * relies on that before it offsets rows.
     */
    @Override
    public int getItemViewType(int position) {
        if (hotList!=null&&hotList.size()>0){
            hasHotHeader=true;
        }
        // The hot-site grid occupies position 0 when present
        if (hotList!=null&&hotList.size()>0&&position==0){
            return 1;
        }else {
            return 2;
        }
    }
    /**
     * Binds either the hot-site header (type 1) or a saved-entry row (type 2). Row listeners
     * capture the bound entity, and tap and long-press report the holder's layout position, which
     * still includes the header slot.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder,final int position) {
        int type = getItemViewType(position);
        switch (type){
            case 1:
                HistoryHolder  holder=(HistoryHolder)viewHolder;
                if (BrowserApplication.isNightMode){
                    holder.container.setBackgroundResource(R.drawable.popupwindow_selector_night);
                }else {
                    holder.container.setBackgroundResource(R.drawable.searchistory_item_bg_day);
                }
                // The grid listener is replaced on every bind of the header. The pos it receives
                // indexes hotList directly, since the grid has no header of its own.
                holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                        // Without a title-change listener nothing happens, and no click is
                        // reported either.
                        if (urlClickListener == null) {
                            return;
                        }
                        BrowserUtils.reportWebsiteClick(1,hotList.get(pos).getCount(),context);
                        String title=hotList.get(pos).getTitle();
                        String url=hotList.get(pos).getUrl();
                        // Title checks run before URL checks and the first match wins, so a titled
                        // game or novel entry is never rewritten by the URL rules below. The game
                        // entry either swaps in the "spgameurl" preference URL or, once reviewed,
                        // opens GameListActivity with the original URL and skips the callback.
                        if (title.contains("游戏")) {
                            if (!PreferenceStore.isReviewed(context)) {
                                url = PreferenceStore.getString(context, "spgameurl", "http://wap.gamersky.com/news/");
                            }else{
                                Intent intent = new Intent(context, GameListActivity.class);
                                intent.putExtra("url", url);
                                DeviceUtils.startActivitySafely(context, intent);
                                return;
                            }
                        } else if (title.contains("小说")){
                            url=AppConstants.getBookUrl();
                        }else if (url.contains("opgirl.cn")){
                            if (AppConstants.matchesRegionRule()){
                                url=ServerConfig.getInstance().getOpgirlUrl();
                            }
                        }else if (url.contains("s=myfilm")){
                            if (AppConstants.matchesRegionRule()){
                                url=ServerConfig.getInstance().getFilmUrl(context);
                            }
                        }else if (url.equals("https://news.browser-feed.example/newshome?deviceid=")){
                            if (!AppConstants.matchesRegionRule()){
                                new NewslistpageActivity();
                                DeviceUtils.startActivitySafely(context, new Intent(context,NewslistpageActivity.class));
                                return;
                            }
                        }
                        urlClickListener.onTitleChanged(url);
                    }
                });
                // The grid adapter is created once and attached to the first header holder bound.
                // Later binds only notify it of changes, so a newly created header holder would
                // keep whatever adapter its grid already had.
                if (hotAdapter==null){
                    hotAdapter=new HotFragmentAdapter(context,hotList);
                    holder.gridView.setAdapter(hotAdapter);
                }else {
                    hotAdapter.notifyDataSetChanged();
                }
                break;
            case 2:
                final FavoriteHolder holder2=(FavoriteHolder)viewHolder;

                // Edit mode shows the checkbox and edit icon and swaps the drag-handle image.
                // Outside edit mode a cover view takes the checkbox's place.
                if (editMode){
                    holder2.checkBox.setVisibility(View.VISIBLE);
                    holder2.checkBoxCover.setVisibility(View.GONE);
                    holder2.editIcon.setVisibility(View.VISIBLE);
                    holder2.dragHandle.setImageResource(R.drawable.favorite_img_move);
                }else{
                    holder2.checkBox.setVisibility(View.GONE);
                    holder2.checkBoxCover.setVisibility(View.VISIBLE);
                    holder2.editIcon.setVisibility(View.GONE);
                    holder2.dragHandle.setImageResource(R.drawable.search_img_copy);
                }
                UrlEntity entity;
                // Rows sit one slot after the hot-site header when it exists, so position 3 reads
                // urlEntities.get(2). hasHotHeader follows the hot list most recently passed to
                // setHotList.
                if (hasHotHeader){
                    entity=urlEntities.get(position-1);
                }else{
                    entity=urlEntities.get(position);
                }
                // Final copy so the anonymous listeners below can capture the entry bound at this
                // moment.
                final UrlEntity clickedEntity=entity;
                holder2.checkBox.setChecked(clickedEntity.isCheck);
                holder2.itemContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!editMode){
                            // With a header, the row showing urlEntities.get(0) reports pos 1, so
                            // the listener has to subtract the header slot itself.
                            // itemClickListener must have been set, and the edit-mode check is
                            // repeated because the container is disabled, not unbound, in edit
                            // mode.
                            int pos=holder2.getLayoutPosition();
                            itemClickListener.onItemClick2(holder2.itemContainer,pos);
                        }
                    }
                });
                holder2.itemContainer.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        // Returning true consumes the long press even in edit mode, when no
                        // callback is made.
                        if (!editMode){
                            int pos=holder2.getLayoutPosition();
                            itemLongClickListener.onItemLongClick(holder2.itemContainer,pos);
                        }
                        return true;
                    }
                });
                // Only the entity flag flips here. The CheckBox toggles its own checked state when
                // clicked, so the two stay in step.
                holder2.checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickedEntity.isCheck){
                            clickedEntity.setCheck(false);
                        }else {
                            clickedEntity.setCheck(true);
                        }
                    }
                });
                holder2.editIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        currentEntity=clickedEntity;
                        // Filetype 1 entries are renamed in place through a dialog created on
                        // first use. Every other filetype opens AddFavoriteActivity with the entry
                        // and fixed extras: collecttype 1, parent folder id 0, and a default
                        // folder name.
                        if (currentEntity.getFiletype()== 1){
                            if (renameDialog==null){
                                renameDialog=new BookmarkEditDialog(context,FavoriteGridAdapter.this::onClick, 2);
                            }
                            renameDialog.setInputText(currentEntity.getTitle());
                            renameDialog.show();
                        }else {
                            Intent intent=new Intent(context, AddFavoriteActivity.class);
                            intent.putExtra("collecttype",1);
                            intent.putExtra("UrlEntity",currentEntity);
                            intent.putExtra("parentfileid",0);
                            intent.putExtra("createfoldername","收藏");
                            DeviceUtils.startActivitySafely(context,intent);
                        }
                    }
                });
                // Drag starts on finger down, and touchHelper must already be set through
                // setItemTouchHelper. Returning true consumes every touch on the handle, so it
                // never produces a click.
                holder2.dragHandle.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            touchHelper.startDrag(holder2);
                        }
                        return true;
                    }
                });
                // A tap anywhere on the row toggles the selection. The checkbox is set by hand
                // here because the row, not the CheckBox, received the click.
                holder2.rowLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickedEntity.isCheck){
                            clickedEntity.setCheck(false);
                            holder2.checkBox.setChecked(false);
                        }else {
                            clickedEntity.setCheck(true);
                            holder2.checkBox.setChecked(true);
                        }
                    }
                });
                // Edit mode enables selection and dragging and disables the item container, so the
                // tap and long-press handlers cannot fire. The branch below reverses this.
                if (editMode){
                    holder2.checkBox.setClickable(true);
                    holder2.rowLayout.setClickable(true);
                    holder2.dragHandle.setEnabled(true);
                    holder2.itemContainer.setEnabled(false);
                }else {
                    holder2.checkBox.setClickable(false);
                    holder2.rowLayout.setClickable(false);
                    holder2.dragHandle.setEnabled(false);
                    holder2.dragHandle.setClickable(false);
                    holder2.itemContainer.setEnabled(true);
                }
                if (BrowserApplication.isNightMode){
                    holder2.titleView.setTextColor(Color.parseColor("#999999"));
                    holder2.nameView.setTextColor(Color.parseColor("#999999"));
                    holder2.divider.setBackgroundColor(Color.parseColor("#5c5c5c"));
                }else {
                    holder2.titleView.setTextColor(Color.parseColor("#333333"));
                    holder2.nameView.setTextColor(Color.parseColor("#333333"));
                    holder2.divider.setBackgroundColor(Color.parseColor("#E1E1E1"));
                }
                holder2.contentLayout.setVisibility(View.VISIBLE);
                // Filetype 0 entries with an empty title show their rewritten URL in nameView
                // alone. Titled ones use titleView and urlView. Every other filetype shows only
                // its title in nameView and clears the other two fields, so recycled views keep no
                // stale text.
                if (entity.getFiletype()==0){
                    if (TextUtils.isEmpty(entity.getTitle())){
                        // Title = Url
                        holder2.nameView.setText(BrowserUtils.rewriteUrl(context, entity.getUrl()));
                        holder2.titleView.setText("");
                        holder2.urlView.setText("");
                    } else {
                        // Title, Url
                        holder2.titleView.setText(entity.getTitle());
                        holder2.urlView.setText(BrowserUtils.rewriteUrl(context, entity.getUrl()));
                        holder2.nameView.setText("");
                    }
                }else {
                    holder2.nameView.setText(entity.getTitle());
                    holder2.titleView.setText("");
                    holder2.urlView.setText("");
                }
                // Looks for a cached icon file named after the entry's extracted host in the app's
                // private data directory, and falls back to the default browser drawable when no
                // file exists. Entries with a non-zero filetype always get the folder icon.
                String pngPath = "/data/data/" + context.getPackageName() + "/app_icons/"
                        + BrowserUtils.extractHost(entity.getUrl()) + ".png";
                if (entity.getFiletype()==0) {
                    if (new File(pngPath).exists()) {
                        String imageUrl = "file://" + pngPath;
                        ImageLoader.getInstance().displayImage(imageUrl, holder2.iconView,
                                displayOptions);
                    } else {
                        holder2.iconView.setImageResource(R.drawable.app_web_browser_sm);
                    }
                }else{
                    holder2.iconView.setImageResource(R.drawable.favorite_folder_icon);
                }
                // Margins are recomputed on each bind: 60 dp on the right when add/open buttons
                // show, 15 dp otherwise. Edit mode overrides both with 35 dp.
                RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)holder2.rowLayout.getLayoutParams();
                params.topMargin=BrowserUtils.dpToPx(8);
                params.bottomMargin=BrowserUtils.dpToPx(8);
                params.leftMargin=BrowserUtils.dpToPx(10);
                if (showFavoriteStatus) {
                    holder2.dragHandle.setVisibility(View.GONE);
                    holder2.addButton.setVisibility(entity.getFiletype()!=0?View.GONE:View.VISIBLE);
                    holder2.openButton.setVisibility(View.GONE);
                    // The loop stops at the first stored page whose URL equals the entry's, which
                    // shows the open button. With no match, the last iteration leaves the add
                    // button visible only for filetype 0. With an empty favoriteList, the settings
                    // made just above this loop stand.
                    for (int i=0;i<favoriteList.size();i++){
                        if (favoriteList.get(i).getUrl().equals(entity.getUrl())){
                            holder2.addButton.setVisibility(View.GONE);
                            holder2.openButton.setVisibility(View.VISIBLE);
                            break;
                        }else{
                            if (entity.getFiletype()!=0){
                                holder2.addButton.setVisibility(View.GONE);
                            }else {
                                holder2.addButton.setVisibility(View.VISIBLE);
                            }
                            holder2.openButton.setVisibility(View.GONE);
                        }

                    }
                    params.rightMargin=BrowserUtils.dpToPx(60);
                }else {
                    holder2.dragHandle.setVisibility(View.VISIBLE);
                    holder2.addButton.setVisibility(View.GONE);
                    holder2.openButton.setVisibility(View.GONE);
                    params.rightMargin=BrowserUtils.dpToPx(15);
                }
                if (editMode){
                    params.rightMargin=BrowserUtils.dpToPx(35);
                }
                holder2.rowLayout.setLayoutParams(params);

                holder2.openButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (urlClickListener != null && clickedEntity.getUrl() != null) {
                            System.out.println(clickedEntity.getUrl());
                            String url = clickedEntity.getUrl();
                            if (!url.contains("://"))
                                url = "http://" + url;
                            urlClickListener.onTitleChanged(url);
                        }
                    }
                });
                holder2.addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Builds a PageInfoEntity from the row: the title, or the URL when the
                        // title is empty, passed through cleanText with the raw value as fallback
                        // when cleanText returns null; a favicon address made from the URL's host;
                        // and the raw URL. The store is read again fresh, so a URL saved since
                        // binding is still rejected as a duplicate.
                        PageInfoEntity entity = new PageInfoEntity();

                        if (clickedEntity.getTitle().isEmpty()) {
                            entity.setOriginalUrl(BrowserUtils.cleanText(clickedEntity.getUrl())==null?
                                    clickedEntity.getUrl():BrowserUtils.cleanText(clickedEntity.getUrl()));
                        } else {
                            entity.setOriginalUrl(BrowserUtils.cleanText(clickedEntity.getTitle())==null?
                                    clickedEntity.getTitle():BrowserUtils.cleanText(clickedEntity.getTitle()));
                        }
                        entity.setTitle("http://" + BrowserUtils.extractHost(clickedEntity.getUrl()) + "/favicon.ico");
                        entity.setIconUrl(clickedEntity.getUrl());

                        List<PageInfoEntity> pagesList=favoriteStore.getAllPages();
                        for (PageInfoEntity infoEntity:pagesList){
                            if (infoEntity.getUrl().equals(clickedEntity.getUrl())){
                                Toast.makeText(context,"添加失败，网址已存在！",Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }

                        // On success the buttons flip without rebinding, favoriteList is reloaded,
                        // and the static HomeListviewHeader.needRefresh flag is raised for the
                        // header view.
                        if (favoriteStore.addPage(entity)) {
                            Toast.makeText(context,"添加成功",Toast.LENGTH_SHORT).show();
                            holder2.addButton.setVisibility(View.GONE);
                            holder2.openButton.setVisibility(View.VISIBLE);

                            favoriteList.clear();
                            favoriteList=favoriteStore.getAllPages();
                            HomeListviewHeader.needRefresh=true;
                        }
                        // The "ischanged" flag is raised after any attempt not rejected as a
                        // duplicate, even when addPage returns false. Once set, it is never
                        // written again here.
                        if (!prefs.getBoolean("ischanged",false)){
                            SharedPreferences.Editor e=prefs.edit();
                            e.putBoolean("ischanged",true);
                            e.commit();
                        }
                    }
                });
                break;
        }
    }

    /**
     * Handles the rename dialog's buttons by view id. Close and cancel dismiss the dialog and drop
     * the reference, so the next edit tap builds a new one.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.dialog_bookmark_img_close_dialog:
                renameDialog.dismiss();
                renameDialog=null;
                break;
            case R.id.dialog_bookmark_btn_save:
                EditText text=renameDialog.getInput();
                // The folder titles are read before the database is closed, and the duplicate
                // check below runs on this list.
                ArrayList<UrlEntity> folders=favoriteStore.getFolders();
                DatabaseManager.getInstance().closeDatabase();
                String userInput=text.getText().toString();
                // Empty input and a name equal to an existing folder title both keep the dialog
                // open. The comparison uses the raw input, before rewriteUrl is applied.
                if (userInput.equals("")){
                    BrowserUtils.showToast(context.getString(R.string.browser_message_folder_input_empty));
                    break;
                }
                boolean flag=false;
                for (UrlEntity entity:folders){
                    String str=entity.getTitle();
                    if (userInput.equals(str)){
                        flag=true;
                        break;
                    }
                }
                if (flag){
                    BrowserUtils.showToast(context.getString(R.string.browser_message_folder_exist));
                    break;
                }
                // Only the rewritten name is stored, so two inputs that rewrite to the same title
                // can both pass the duplicate check. A failing updateTitle skips the success
                // toast, but the dialog still closes and the list is refreshed.
                String title=BrowserUtils.rewriteUrl(context, userInput);
                currentEntity.setTitle(title);
                try {
                    favoriteStore.updateTitle(currentEntity);
                    BrowserUtils.showToast(context.getString(R.string.browser_message_rename_success));
                }catch (Exception e){

                }
                renameDialog.dismiss();
                renameDialog=null;
                notifyDataSetChanged();
                break;
            case R.id.dialog_bookmark_btn_cancel:
                renameDialog.dismiss();
                renameDialog=null;
                break;
        }
    }
    /**
     * viewGroup is not passed as the inflate parent, so root layout params from the row XML are
     * not applied against the RecyclerView.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        RecyclerView.ViewHolder viewHolder=null;
        View view;
        switch (i){
            case 1:
                view= LayoutInflater.from(context).inflate(R.layout.searchhistory_listview_header,null,false);
                viewHolder=new HistoryHolder(view);
                break;
            case 2:
                view=LayoutInflater.from(context).inflate(R.layout.item_fragment_bookmark_list,null,false);
                viewHolder=new FavoriteHolder(view);
                break;
        }
        return viewHolder;
    }

    public ArrayList<UrlEntity> getUrlEntities() {
        return urlEntities;
    }

    /**
     * Caches the row's child views once per holder, so binding does no lookups.
     */
    class FavoriteHolder extends RecyclerView.ViewHolder {
        RelativeLayout itemContainer;
        CheckBox checkBox;
        View checkBoxCover;
        ImageView dragHandle;
        ImageView editIcon;
        View contentLayout;
        TextView divider;
        ImageView iconView;
        TextView titleView;
        TextView urlView;
        Button addButton;
        Button openButton;
        RelativeLayout rowLayout;
        TextView nameView;
        public FavoriteHolder(View itemView) {
            super(itemView);
            itemContainer=itemView.findViewById(R.id.fragment_favorite_list_ll);
            checkBox=itemView.findViewById(R.id.fragment_bookmark_item_cb);
            checkBoxCover=itemView.findViewById(R.id.fragment_bookmark_item_cb_cover);
            dragHandle=itemView.findViewById(R.id.fragment_bookmark_item_iv_drag_handle);
            editIcon=itemView.findViewById(R.id.fragment_bookmark_item_iv_edit);
            contentLayout=itemView.findViewById(R.id.item_lay);
            divider=itemView.findViewById(R.id.divider);
            iconView=itemView.findViewById(R.id.item_icon);
            titleView=itemView.findViewById(R.id.item_title);
            urlView=itemView.findViewById(R.id.item_url);
            addButton=itemView.findViewById(R.id.item_add);
            openButton=itemView.findViewById(R.id.item_open);
            rowLayout=itemView.findViewById(R.id.item_fragment_listview_ll);
            nameView=itemView.findViewById(R.id.fragment_bookmark_item_title);
        }
    }
    /**
     * Icons are decoded as RGB_565 and cached in memory and on disk. An empty or failing URI shows
     * the default browser drawable.
     */
    public void initImageOptions() {
        DisplayImageOptions.Builder imageBuild = new DisplayImageOptions.Builder();
        imageBuild.cacheInMemory(true);
        imageBuild.cacheOnDisk(true);
        imageBuild.bitmapConfig(Bitmap.Config.RGB_565);
        imageBuild.showImageForEmptyUri(R.drawable.app_web_browser_sm);
        imageBuild.showImageOnFail(R.drawable.app_web_browser_sm);
        imageBuild.imageScaleType(ImageScaleType.EXACTLY);
        displayOptions = imageBuild.build();
    }
    /**
     * Replaces the backing list without notifying the RecyclerView. The caller must call a notify
     * method afterwards.
     */
    public void setUrlEntities(ArrayList<UrlEntity> urlEntities) {
        this.urlEntities = urlEntities;

    }
    public void setItemTouchHelper(ItemTouchHelper itemTouchHelper){
        this.touchHelper=itemTouchHelper;
    }
    /**
     * Holds the header's hot-site grid and its container, whose background follows night mode.
     */
    class HistoryHolder extends RecyclerView.ViewHolder {
        GridView gridView;
        LinearLayout container;
        public HistoryHolder(View itemView) {
            super(itemView);
            gridView=itemView.findViewById(R.id.peoplesearch_gv);
            container=itemView.findViewById(R.id.search_rl);
        }
    }
    /**
     * A null or empty list clears hasHotHeader.
     */
    public void setHotList(List<SiteInfo> infos){
        this.hotList=infos;
        hasHotHeader=hotList!=null&&hotList.size()>0;
    }
    public void setItemClickListener(ItemClickListener itemClickListener){
        this.itemClickListener=itemClickListener;
    }
    public void setItemLongClickListener(ItemLongClickListener itemLongClickListener){
        this.itemLongClickListener=itemLongClickListener;
    }
    public interface ItemClickListener{
        public void onItemClick2(View view,int pos);
    }
    public interface ItemLongClickListener{
        public void onItemLongClick(View view,int pos);
    }
    /**
     * Refreshes the hot grid in place. It does nothing before the header has been bound once,
     * because the grid adapter is only created in onBindViewHolder.
     */
    public void refreshHotAdapter(){
        if (hotAdapter!=null){
            hotAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Walks urlEntities directly, so the header offset plays no part. The result keeps list order
     * and is empty when nothing is selected.
     */
    public List<UrlEntity> getCheckedEntities(){
        List<UrlEntity> entities=new ArrayList<>();
        for (int i=0;i<urlEntities.size();i++){
            if (urlEntities.get(i).isCheck()){
                entities.add(urlEntities.get(i));
            }
        }
        return entities;
    }
}
