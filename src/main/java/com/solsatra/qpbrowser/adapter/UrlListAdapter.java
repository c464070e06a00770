/*
 * Lists saved URL entries in a RecyclerView in one of two modes, chosen by the public editMode
 * flag, which every bind reads. In normal mode, taps and long presses on a row go to the click and
 * long-click listeners. In edit mode, the check box and the row body toggle each entity's isCheck
 * flag for getCheckedItems. The edit icon opens AddFavoriteActivity for that entry, and pressing
 * the move icon starts a drag through the ItemTouchHelper. The listeners and the helper are used
 * without null checks, so they must be set before the user interacts. A change to editMode shows
 * only after the rows are bound again.
 */
package com.solsatra.qpbrowser.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.tormetra.publiccode.entity.UrlEntity;
import com.tormetra.publiccode.util.DeviceUtils;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solsatra.qpbrowser.AddFavoriteActivity;
import com.solsatra.qpbrowser.BrowserApplication;
import com.solsatra.qpbrowser.database.HistoryDao;
import com.solsatra.qpbrowser.utils.BrowserUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.adblockplus.libadblockplus.R;

public class UrlListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{

    private Context context;
    private ArrayList<UrlEntity> urlEntities;

    private DisplayImageOptions imageOptions;
    private ItemTouchHelper itemTouchHelper;
    private OnItemClickListener clickListener;
    private OnItemLongClickListener longClickListener;
    /**
     * Read on every bind and inside the click handlers; after changing it, the visible rows must
     * be rebound to update their layout.
     */
    public boolean editMode = false;
    /**
     * Sent as the parentfileid extra when an entry is edited, alongside folderName as
     * createfoldername.
     */
    private long parentFolderId;
    private String folderName;

    public UrlListAdapter(Context context, ArrayList<UrlEntity> entities, HistoryDao historyDao, long parentFolderId,String name) {
        this.context = context;
        this.urlEntities = entities;
        this.parentFolderId = parentFolderId;
        this.folderName = name;
        initImageOptions();
        context.getSharedPreferences("LableisChanged",Context.MODE_PRIVATE);
    }

    @Override
    public int getItemCount() {
        // Null and empty lists both give zero rows.
        if(urlEntities != null && urlEntities.size() > 0) return urlEntities.size();
        else return 0;
    }

    /**
     * Returns the adapter's own list, so a caller that reorders or removes items changes what the
     * adapter binds.
     */
    public ArrayList<UrlEntity> getItems(){
        return urlEntities;
    }


    /**
     * Images are cached in memory and on disk and decoded as RGB_565, which uses two bytes per
     * pixel instead of the four of ARGB_8888. The default browser icon replaces an empty or failed
     * image.
     */
    public void initImageOptions() {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        builder.showImageForEmptyUri(R.drawable.app_web_browser_sm);
        builder.showImageOnFail(R.drawable.app_web_browser_sm);
        builder.imageScaleType(ImageScaleType.EXACTLY);
        imageOptions = builder.build();

    }

    /**
     * Only swaps the reference; the caller must notify the adapter before the RecyclerView
     * redraws.
     */
    public void setItems(ArrayList<UrlEntity> entities)
    {
        urlEntities = entities;
    }

    public void setItemTouchHelper(ItemTouchHelper helper)
    {
        itemTouchHelper = helper;
    }

    public void setOnItemClickListener(OnItemClickListener listener)
    {
        clickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener)
    {
        longClickListener = listener;
    }

    /**
     * Keeps list order; the result is empty when nothing is checked.
     */
    public List<UrlEntity> getCheckedItems()
    {
        List<UrlEntity> list = new ArrayList<>();

        for(int i=0;i<urlEntities.size();i++)
            if(urlEntities.get(i).isCheck())
                list.add(urlEntities.get(i));

        return list;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final UrlViewHolder viewHolder = (UrlViewHolder)holder;
        // In edit mode the check box and edit icon appear and the check layout hides; normal mode
        // does the reverse. The move icon's drawable also changes with the mode.
        if (editMode)
        {
            viewHolder.checkBox.setVisibility(View.VISIBLE);
            viewHolder.checkLayout.setVisibility(View.GONE);
            viewHolder.editIcon.setVisibility(View.VISIBLE);
            viewHolder.moveIcon.setImageResource(R.drawable.search_img_bg);
        }
        else
        {
            viewHolder.checkBox.setVisibility(View.GONE);
            viewHolder.checkLayout.setVisibility(View.VISIBLE);
            viewHolder.editIcon.setVisibility(View.GONE);
            viewHolder.moveIcon.setImageResource(R.drawable.search_img_copy);
        }

        final UrlEntity entity = urlEntities.get(position);
        viewHolder.checkBox.setChecked(entity.isCheck);

        viewHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!editMode)
                {
                    // The layout position is read at click time instead of using the bind-time
                    // position, so the index stays correct after rows are dragged to new places.
                    int pos = holder.getLayoutPosition();
                    clickListener.onItemClick(viewHolder.contentLayout,pos);
                }
            }
        });

        viewHolder.contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (!editMode)
                {
                    int pos = holder.getLayoutPosition();
                    longClickListener.onItemLongClick(viewHolder.contentLayout, pos);
                }
                // Returning true consumes the long press, so no ordinary click follows it. This
                // holds even in edit mode, when the listener is skipped.
                return true;
            }
        });

        viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The CheckBox already flips its own checked state on a click, so only the entity
                // flag is toggled here. This entity is the one captured at bind time.
                if (entity.isCheck)
                    entity.isCheck = false;
                else
                    entity.isCheck = true;
            }
        });

        viewHolder.editIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Looks the entry up by its current layout position rather than using the captured
                // entity. It then opens the edit screen with the entry and collecttype 1.
                UrlEntity entity = urlEntities.get(holder.getLayoutPosition());

                Intent intent = new Intent(context, AddFavoriteActivity.class);
                intent.putExtra("UrlEntity",entity);
                intent.putExtra("collecttype",1);
                intent.putExtra("parentfileid",parentFolderId);
                intent.putExtra("createfoldername",folderName);
                DeviceUtils.startActivitySafely(context, intent);
            }
        });

        viewHolder.fragmentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the row body does not toggle the box itself, so both the entity flag and
                // the CheckBox are updated to keep them in step.
                if (entity.isCheck) {
                    entity.isCheck = false;
                    viewHolder.checkBox.setChecked(false);
                } else {
                    entity.isCheck = true;
                    viewHolder.checkBox.setChecked(true);
                }
            }
        });

        viewHolder.moveIcon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The drag starts on the first touch instead of after a long press, and returning
                // true keeps the rest of the touch stream for this view.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
                {
                    itemTouchHelper.startDrag(holder);
                }
                return true;
            }
        });

        // A disabled view does not get its touch listener called. Disabling moveIcon in normal
        // mode therefore keeps drags from starting, and disabling contentLayout in edit mode stops
        // its tap and long-press handlers.
        if(editMode)
        {
            viewHolder.checkBox.setClickable(true);
            viewHolder.fragmentLayout.setClickable(true);
            viewHolder.moveIcon.setClickable(false);
            viewHolder.moveIcon.setEnabled(true);
            viewHolder.contentLayout.setEnabled(false);
        }
        else
        {
            viewHolder.checkBox.setClickable(false);
            viewHolder.fragmentLayout.setClickable(false);
            viewHolder.moveIcon.setEnabled(false);
            viewHolder.moveIcon.setClickable(false);
            viewHolder.contentLayout.setEnabled(true);
        }

        // When isNightMode is true, the night background and the lighter title color are used.
        if(BrowserApplication.isNightMode) {
            viewHolder.contentLayout.setBackgroundResource(R.drawable.popupwindow_selector_night);
            viewHolder.itemTitle.setTextColor(Color.parseColor("#999999"));
        } else {
            viewHolder.contentLayout.setBackgroundResource(R.drawable.searchistory_item_bg_day);
            viewHolder.itemTitle.setTextColor(Color.parseColor("#333333"));
        }
        viewHolder.itemLayout.setVisibility(View.VISIBLE);

        // Without a title, the rewritten URL goes alone into summaryText in gray; otherwise the
        // title and URL get their own views. The unused views are cleared in both branches because
        // recycled holders still carry text from their earlier row.
        if(TextUtils.isEmpty(entity.getTitle()))
        {
            viewHolder.summaryText.setText(BrowserUtils.rewriteUrl(context,entity.getUrl()));
            viewHolder.summaryText.setTextColor(Color.parseColor("#5c5c5c"));
            viewHolder.itemTitle.setText("");
            viewHolder.itemUrl.setText("");
        }
        else
        {
            viewHolder.itemTitle.setText(entity.getTitle());
            viewHolder.itemUrl.setText(BrowserUtils.rewriteUrl(context,entity.getUrl()));
            viewHolder.summaryText.setText("");
        }

        String fileName = "/data/data/"+context.getPackageName()+"/app_icons/"+BrowserUtils.extractHost(entity.getUrl())+".png";
        File file = new File(fileName);
        if(file.exists())
        {
            fileName = "file://"+fileName;
            ImageLoader.getInstance().displayImage(fileName,viewHolder.itemIcon,imageOptions);
        }
        else
        {
            viewHolder.itemIcon.setImageResource(R.drawable.app_web_browser_sm);
        }

        // Margins are reset on every bind because a recycled holder keeps the params of its last
        // row. For example, a holder bound in edit mode with a 35 dp right margin goes back to 15
        // dp when it is bound in normal mode.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)viewHolder.fragmentLayout.getLayoutParams();
        lp.topMargin = BrowserUtils.dpToPx(8);
        lp.bottomMargin = BrowserUtils.dpToPx(8);
        lp.leftMargin = BrowserUtils.dpToPx(10);
        lp.rightMargin = BrowserUtils.dpToPx(15);

        if(editMode) lp.rightMargin = BrowserUtils.dpToPx(35);

        viewHolder.fragmentLayout.setLayoutParams(lp);
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_brow_history,null,false);
        UrlViewHolder holder = new UrlViewHolder(view);
        return holder;
    }

    /**
     * The position passed in is the layout position at the time of the press.
     */
    public  interface OnItemLongClickListener
    {
        void onItemLongClick(View view, int position);
    }

    public  interface  OnItemClickListener
    {
        void onItemClick(View view, int position);
    }

    /**
     * The views are looked up once, when the holder is created, and reused on every bind.
     */
    class UrlViewHolder extends RecyclerView.ViewHolder
    {
        RelativeLayout  contentLayout;
        CheckBox checkBox;
        View checkLayout;
        ImageView moveIcon;
        ImageView editIcon;
        View itemLayout;
        ImageView itemIcon;
        TextView itemTitle;
        TextView itemUrl;
        RelativeLayout fragmentLayout;
        TextView summaryText;

        public UrlViewHolder(View itemView) {
            super(itemView);

            contentLayout = (RelativeLayout)itemView.findViewById(R.id.item_ll);
            checkBox = (CheckBox)itemView.findViewById(R.id.file_check_box);
            checkLayout = itemView.findViewById(R.id.check_layout);

            moveIcon = (ImageView) itemView.findViewById(R.id.move_layout_btn);
            editIcon = (ImageView)itemView.findViewById(R.id.btn);
            itemLayout = itemView.findViewById(R.id.item_lay);

            TextView time = (TextView) itemView.findViewById(R.id.history_time);
            itemIcon = (ImageView) itemView.findViewById(R.id.item_icon);
            itemTitle = (TextView)itemView.findViewById(R.id.item_title);
            itemUrl = (TextView)itemView.findViewById(R.id.item_url);
            fragmentLayout = (RelativeLayout)itemView.findViewById(R.id.item_fragment_listview_ll);

            summaryText = (TextView)itemView.findViewById(R.id.file_type_name);

        }
    }
}
