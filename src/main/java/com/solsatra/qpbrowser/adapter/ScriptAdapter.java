/*
 * Shows scripts in a RecyclerView, one row per ScriptEntity, with title, domain, a short preview
 * of the script text and an on/off icon. The constructor creates a HistoryDao only when
 * DatabaseManager returns a database, and the icon's click handler writes the toggled state
 * through it; without a database the icon does nothing. Row clicks go to the listeners given to
 * setClickListener and setActionListener, which must be set before the user taps, since the
 * handlers call them without a null check. setScripts swaps the whole list and redraws every row.
 */
package com.solsatra.qpbrowser.adapter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tormetra.publiccode.util.AuthDialogUtil;
import com.solsatra.qpbrowser.BrowserApplication;
import com.solsatra.qpbrowser.R;
import com.solsatra.qpbrowser.database.DatabaseManager;
import com.solsatra.qpbrowser.database.HistoryDao;
import com.solsatra.qpbrowser.entity.ScriptEntity;

import java.util.List;

public class ScriptAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<ScriptEntity> scripts;

    private HistoryDao scriptDao;

    public ScriptAdapter(Context context, List<ScriptEntity> scripts) {
        this.context = context;
        this.scripts = scripts;

        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        if (database != null) {
            scriptDao = new HistoryDao(database, BrowserApplication.getInstance());
        }

    }

    @Override
    public int getItemCount() {
        return scripts.size();
    }

    /**
     * The list is stored as given, not copied, and notifyDataSetChanged rebinds all rows.
     */
    public void setScripts(List<ScriptEntity> scripts2) {
        scripts = scripts2;
        notifyDataSetChanged();
    }

    /**
     * Holds the row's views, looked up once from layout_script_item so binding does not search the
     * view tree each time.
     */
    public class ScriptViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        RelativeLayout rootLayout;

        TextView domainView;

        TextView jsPreview;

        ImageView switchIcon;

        LinearLayout itemLayout;

        public ScriptViewHolder(@NonNull View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.rootLayout);
            titleView = itemView.findViewById(R.id.titleView);
            domainView = itemView.findViewById(R.id.domainView);
            switchIcon = itemView.findViewById(R.id.switchIcon);
            jsPreview = itemView.findViewById( R.id.jsPreview);
            itemLayout = itemView.findViewById( R.id.itemLayout);
        }
    }

    public interface OnScriptActionListener {
        void onActionClick(View view, ScriptEntity script);
    }

    private OnScriptActionListener actionListener;

    public void setActionListener(OnScriptActionListener actionListener) {
        this.actionListener = actionListener;
    }

    private OnItemClickListener clickListener;

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    public void setClickListener(OnItemClickListener l) {
        this.clickListener = l;
    }

    /**
     * Shared by every row: each bind and each icon click overwrites it with the current row's
     * state before reading it.
     */
    private boolean enabled = false;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates ScriptViewHolder.
        ScriptViewHolder scriptViewHolder = (ScriptViewHolder) holder;
        // switchtype 1 shows the on icon and any other value shows the off icon.
        enabled = (scripts.get(position).getSwitchtype() == 1);

        scriptViewHolder.titleView.setText(scripts.get(position).getTitle());
        scriptViewHolder.domainView.setText(scripts.get(position).getDomain());

        scriptViewHolder.switchIcon.setBackgroundResource(enabled ? R.drawable.pic_on : R.drawable.pic_off);

        String jsHtml = scripts.get(position).getJshtml();
        //预览只显示脚本的前100个字符
        scriptViewHolder.jsPreview.post(new Runnable() {
            @Override
            public void run() {
                scriptViewHolder.jsPreview.setText(jsHtml.length()>100 ? jsHtml.substring(0, 100) : jsHtml);
                AuthDialogUtil.dismissLoadingDialog();
            }
        });

        scriptViewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is captured when the row is bound and passed on unchanged to the click
                // listener.
                clickListener.onItemClick(v, position);
            }
        });

        scriptViewHolder.switchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The DAO gets 1 for on and 2 for off, keyed by the script id. The toggle starts
                // from this row's entity, which is updated too.
                if (scriptDao == null) {
                    return;
                }
                // Example: a script with switchtype 2 becomes enabled, so the entity and the
                // database both get 1 and the icon changes to pic_on.
                enabled = scripts.get(position).getSwitchtype() != 1;
                scripts.get(position).setSwitchtype(enabled ? 1 : 2);
                scriptDao.updateSwitchType(enabled ? 1 : 2, scripts.get(position).getId());
                scriptViewHolder.switchIcon.setBackgroundResource(enabled ? R.drawable.pic_on : R.drawable.pic_off);
            }
        });

        scriptViewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entity is read at click time from the current list, using the position
                // captured at bind time.
                ScriptEntity script = scripts.get(position);
                actionListener.onActionClick(v, script);
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is still
        // passed so the layout params are resolved.
        final View view = LayoutInflater.from(context).inflate(R.layout.layout_script_item, parent, false);
        return new ScriptViewHolder(view);
    }
}
