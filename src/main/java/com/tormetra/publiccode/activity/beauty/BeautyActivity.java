/*
 * Shows four fixed banner images and, below them, a two-column grid of pictures taken from a
 * remote JSON list. onCreate loads the banners, sets up the views and starts an asynchronous
 * request. A successful response is parsed with Gson and posted to a Handler as message 211, which
 * installs a new adapter on the grid. A failed request is only logged.
 */
package com.tormetra.publiccode.activity.beauty;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.tormetra.publiccode.R;
import com.tormetra.publiccode.bean.BeautyBean;
import com.tormetra.publiccode.net.http.HttpClient;
import com.tormetra.publiccode.util.ImageLoader;
import com.tormetra.publiccode.util.StringCallback;

import java.util.List;

public class BeautyActivity extends AppCompatActivity {

    /**
     * The query values are sent exactly as written, with no per-request parameters added.
     */
    private final String listUrl = "https://api.gallery.example/pic/getpiclistbytypeid?pictypeid=1&nowUnHandSize=10&deviceid=&ran=0.4958862039423164";
    private RecyclerView beautyRecycler;

    /**
     * The Handler is created while the activity is constructed, so handleMessage runs on that
     * thread, the main thread, and the grid is touched only there, whatever thread handleResponse
     * is called on.
     */
    @SuppressLint("HandlerLeak")
    @SuppressWarnings("unchecked")
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 211 is the only code sent, by handleResponse; any other message is ignored.
            if (msg.what == 211) {
                List<BeautyBean.ResultBean>beans = (List<BeautyBean.ResultBean>) msg.obj;
                // Each response replaces the adapter with a new one that holds the list as
                // received.
                beautyRecycler.setAdapter(new BeautyAdapter(beans));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beauty);
        loadBannerImages();
        initViews();
        // Runs after initViews, so beautyRecycler is set before a response can reach the handler.
        fetchBeautyList();
    }

    private void initViews(){
        //获得控件
        findViewById(R.id.backLay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView)findViewById(R.id.title_title_tv)).setText("美女图片");
        beautyRecycler = (RecyclerView) findViewById(R.id.recycler_beauty);
        //设置格式
        beautyRecycler.setLayoutManager(new GridLayoutManager(BeautyActivity.this,2));
    }

    private void loadBannerImages(){
        ImageLoader.loadThumbnail(this,"http://static.cdn.example/images/girlpic/img1.png",findViewById(R.id.beauty_image1));
        ImageLoader.loadThumbnail(this,"http://static.cdn.example/images/girlpic/img2.png",findViewById(R.id.beauty_image2));
        ImageLoader.loadThumbnail(this,"http://static.cdn.example/images/girlpic/img3.png",findViewById(R.id.beauty_image3));
        ImageLoader.loadThumbnail(this,"http://static.cdn.example/images/girlpic/img4.png",findViewById(R.id.beauty_image4));
    }

    private void fetchBeautyList() {
        // Successful bodies go to handleResponse; the second callback receives the failure text
        // and only logs it, leaving the grid empty.
        HttpClient.getAsync(this, listUrl, this::handleResponse, new StringCallback() {
            @Override
            public void onResult(String result) {
                String msg = "result: 美女图列表请求失败=" + result;
                Log.e("BeautyActivity", msg);
            }
        });
    }

    private void handleResponse(String response) {
        try {
            // Malformed JSON throws, and so does a null body, because bean.getResult() is then
            // called on null; both are caught below, so no message is sent and the grid stays
            // empty.
            BeautyBean bean = new Gson().fromJson(response,BeautyBean.class);
            // The result may be null; the adapter then reports 0 items.
            List<BeautyBean.ResultBean> result = bean.getResult();
            // obtainMessage takes a Message from the shared pool and targets this handler.
            Message msg = handler.obtainMessage();
            msg.obj = result;
            msg.what = 211;
            handler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The grid: one picture a cell, its title as the description. */
    private class BeautyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Shared with the parsed response, not copied.
         */
        private final List<BeautyBean.ResultBean> beans;

        BeautyAdapter(List<BeautyBean.ResultBean> beans) {
            this.beans = beans;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView image = new ImageView(parent.getContext());
            // 160 dp converted to pixels; at density 2.0 each cell is 320 px tall.
            int height = (int) (160 * parent.getResources().getDisplayMetrics().density);
            image.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the
            // ImageView.
            return new RecyclerView.ViewHolder(image) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The title becomes the cell's accessibility description, since the cell shows no
            // text.
            holder.itemView.setContentDescription(beans.get(position).getTitle());
            ImageLoader.loadImage(BeautyActivity.this, beans.get(position).getPicurl(), (ImageView) holder.itemView);
        }

        @Override
        public int getItemCount() {
            // A null list, such as a response without a result, gives an empty grid.
            return beans == null ? 0 : beans.size();
        }
    }
}
