/*
 * Shows one row per file category, each with its name, an item count followed by 项, and an icon
 * chosen by matching the name against six fixed labels. Tapping a row asks the hosting
 * DownloadManagerActivity to filter its files by that category name. It then starts
 * DownloadDetailActivity with the filtered list and expects a result under request code 100. The
 * adapter keeps a reference to the list it was given rather than a copy, so changes to that list
 * appear on the next bind.
 */
package com.solsatra.qpbrowser.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solsatra.qpbrowser.DownloadDetailActivity;
import com.solsatra.qpbrowser.DownloadManagerActivity;
import com.solsatra.qpbrowser.entity.FileManagerEntity;

import java.util.ArrayList;

import org.adblockplus.libadblockplus.R;

public class FileCategoryAdapter extends  RecyclerView.Adapter<FileCategoryAdapter.FileCategoryViewHolder>
{
    /**
     * Must be a DownloadManagerActivity, because openDetail casts it both to filter files and to
     * start the detail screen.
     */
    private Context context;
    private ArrayList<FileManagerEntity> entities;
    private LayoutInflater inflater;

    public FileCategoryAdapter(Context context, ArrayList<FileManagerEntity> entities) {
        this.context = context;
        this.entities = entities;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void onBindViewHolder(@NonNull FileCategoryViewHolder holder, int position) {
        // The listener captures the position given at bind time, and openDetail looks the entity
        // up again by that index when the row is tapped.
        holder.container.setOnClickListener((View view)->openDetail(position,view));

        FileManagerEntity entity = entities.get(position);
        holder.name.setText(entity.getCategryName());
        holder.count.setText(entity.getCategryNum()+"项");
        // A name that matches none of the cases sets no icon, so a recycled view keeps whatever
        // image it showed before.
        switch (entity.getCategryName())
        {
            case "视频": {
                holder.icon.setImageResource(R.drawable.icon_video);
                break;
            }
            case "文档": {
                holder.icon.setImageResource(R.drawable.icon_wd);
                break;
            }
            case "音频": {
                holder.icon.setImageResource(R.drawable.icon_music);
                break;
            }
            case "安装包": {
                holder.icon.setImageResource(R.drawable.icon_apk);
                break;
            }
            case "压缩文件": {
                holder.icon.setImageResource(R.drawable.icon_ys);
                break;
            }
            case "其它": {
                holder.icon.setImageResource(R.drawable.icon_other);
                break;
            }
        }
    }

    @NonNull
    @Override
    public FileCategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_category_layout,null);
        FileCategoryViewHolder viewHolder = new FileCategoryViewHolder(view);
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter shows no rows instead of failing.
        return entities==null?0:entities.size();
    }

    /**
     * Reads the category name of the entity at position and asks the activity for the files in
     * that category. It passes both to the detail screen as extras named arrayList and
     * categryName.
     */
    private void openDetail(int position,View view)
    {
        FileManagerEntity entity = entities.get(position);

        Intent intent = new Intent(context, DownloadDetailActivity.class);
        intent.putExtra("arrayList",((DownloadManagerActivity)context).filterByCategory(entity.getCategryName()));
        intent.putExtra("categryName",entity.getCategryName());
        ((DownloadManagerActivity)context).startActivityForResult(intent,100);
    }

    class FileCategoryViewHolder extends RecyclerView.ViewHolder
    {
        private TextView  name;
        private TextView count;
        private ImageView icon;
        private RelativeLayout container;

        public FileCategoryViewHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.file_icon);
            name = (TextView)  view.findViewById(R.id.file_name);
            count = (TextView)  view.findViewById(R.id.file_num);
            container = (RelativeLayout) view.findViewById(R.id.container);
        }
    }
}
