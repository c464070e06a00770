/*
 * Shows the saved images full screen in a ViewPager, opening at the position passed in the index
 * extra, with a page counter and buttons to rotate, share, set as wallpaper or delete the current
 * image. onCreate loads the list synchronously and posts message 0. The main looper handles that
 * message after onCreate returns, so initViews has already run when the handler builds the pager
 * adapter. currentIndex tracks the page on screen, kept up to date by onPageSelected, and every
 * button acts on the image at that index. Deleting, or failing to show the requested page,
 * finishes with RESULT_OK; setting a wallpaper goes through a PhotoPicker step with request code 3
 * and onActivityResult.
 */
package com.solsatra.qpbrowser;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Movie;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.download.FileUris;

import com.tormetra.publiccode.bean.ImageSys;
import com.solsatra.qpbrowser.image.ImageLoader;
import com.solsatra.qpbrowser.utils.AppConstants;
import com.solsatra.qpbrowser.utils.BrowserUtils;
import com.solsatra.qpbrowser.utils.PhotoPicker;
import com.solsatra.qpbrowser.utils.ImageFiles;
import com.solsatra.qpbrowser.view.GifMovieView;
import com.solsatra.qpbrowser.view.dialog.ConfirmDialog;
import com.solsatra.qpbrowser.view.photowall.TPhotoView;
import com.solsatra.qpbrowser.share.ShareDialogs;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class PhotoWallAcitvity extends RootActivity {

    private RelativeLayout topBar;
    private TextView pageCounter;
    private ViewPager viewPager;
    private RadioButton rotateButton, wallpaperButton;
    private ProgressDialog progressDialog;
    private LinearLayout bottomBar;
    private ImageView backButton;

    /**
     * TPhotoView touch callbacks set this flag, and message 2 applies it to both bars.
     */
    private boolean controlsShown = false; // 控制栏是否显示
    private List<ImageSys> images = new ArrayList<ImageSys>();
    /**
     * Index into images of the page on screen, first taken from the index extra and then updated
     * by onPageSelected.
     */
    private int currentIndex = 0;
    private int rotationSteps = 0;
    private PhotoPagerAdapter pagerAdapter;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    try {
                        // For example, currentIndex 2 with seven images shows 3/7.
                        pageCounter.setText((currentIndex + 1) + "/" + images.size());
                        pagerAdapter = new PhotoPagerAdapter();
                        viewPager.setAdapter(pagerAdapter);
                        viewPager.setCurrentItem(currentIndex);

                        // 设置按钮
                        ImageSys image = images.get(currentIndex);
                        String path = image.path;
                        updateButtonVisibility(path);
                    } catch (Exception e) {
                        Intent intent = getIntent();
                        setResult(RESULT_OK, intent);
                        finish();
                        e.printStackTrace();
                    }
                    break;
                case 1:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    ImageSys imageDelete = (ImageSys) msg.getData().getSerializable("photoDelete");
                    // The file is deleted on the main thread and the activity then finishes
                    // without reloading its own list; RESULT_OK is returned for the caller.
                    ImageFiles.deleteImage(imageDelete, PhotoWallAcitvity.this);
                    Toast.makeText(getApplicationContext(), getString(R.string.image_delete_success), Toast.LENGTH_SHORT).show();
                    Intent intent = getIntent();
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                case 2:
                    setControlsVisible(controlsShown);
                    break;
            }
        }
    };

    /**
     * Pages report control visibility here. The flag is stored first, and the view change is left
     * to message 2.
     */
    private TPhotoView.TouchCallBack touchCallback = new TPhotoView.TouchCallBack() {

        // 设置按钮的显示
        @Override
        public void onControlsVisibilityChanged(boolean isControlShown) {
            controlsShown = isControlShown;
            handler.sendEmptyMessage(2);
        }
    };


    /**
     * Reads the activity's images field directly, so the page count and each page follow whatever
     * list the activity holds.
     */
    public class PhotoPagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Each page is its own key object, so the object from instantiateItem is the view to
            // remove.
            View v = (View) object;
            if (v != null)
                container.removeView(v);
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // The default keeps existing pages at their positions when the adapter is notified of
            // changes.
            return super.getItemPosition(object);
        }

        /**
         * Any path ending in ".gif" is shown as a Movie without zoom, tag or touch callback.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            String path = images.get(position).path;
            if (path.endsWith(".gif")) {
                View view = View.inflate(container.getContext(), R.layout.gif_viewer_item, null);
                GifMovieView gifView = view.findViewById(R.id.gifView);
                Movie decodeFile = Movie.decodeFile(path);
                gifView.setMovie(decodeFile);
                // -1 for both sizes is MATCH_PARENT, so each page fills the pager.
                container.addView(view, -1, -1);
                return view;
            } else {
                TPhotoView imageView = new TPhotoView(container.getContext());
                container.addView(imageView, -1, -1);
                ImageLoader.getInstance().display(imageView, path, 1);
                imageView.setTouchCallBack(touchCallback);
                // The path tag is how the rotate button later finds this page with
                // findViewWithTag.
                imageView.setTag(images.get(position).path);
                return imageView;
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    private Bitmap getPhotoBitmap(TPhotoView imageView) {
        // The cast and getBitmap expect a BitmapDrawable. A missing or different drawable throws,
        // and the rotate branch catches it.
        BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
        return drawable.getBitmap();
    }

    private void loadImages() {
        // Runs on the main thread; the result reaches the screen through message 0.
        images = ImageFiles.listImages(PhotoWallAcitvity.this);
        handler.sendEmptyMessage(0);
    }

    private void updateButtonVisibility(String path){
        if (path.endsWith(".gif")) {
            // GIF pages cannot be rotated or used as wallpaper, so both buttons are hidden.
            // INVISIBLE keeps their space, so the bar layout does not shift between pages.
            rotateButton.setVisibility(View.INVISIBLE);
            wallpaperButton.setVisibility(View.INVISIBLE);
        } else {
            rotateButton.setVisibility(View.VISIBLE);
            wallpaperButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置壁纸
     */
    private void applyWallpaper(Bitmap bitmap) {
        try {
            // On success, the toast is scheduled 2000 ms later, the bitmap is recycled unless it
            // already was, and the activity closes. An IOException keeps the activity open and
            // shows a failure toast.
            setWallpaper(bitmap);
            BrowserUtils.showToastDelayed(PhotoWallAcitvity .this, getString(R.string.wallpager_set_success), 2000L);
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            PhotoWallAcitvity.this.finish();
        } catch (IOException e) {
            BrowserUtils.showToastDelayed(PhotoWallAcitvity.this, getString(R.string.wallpager_set_failed), 2000L);
            e.printStackTrace();
        }
    }

    public void readScreenSize() {
        // Stores the display's pixel width in AppConstants.featureCountL and its height in
        // featureCountM.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        AppConstants.featureCountL = dm.widthPixels;
        AppConstants.featureCountM = dm.heightPixels;
    }

    public void initViews() {
        progressDialog = new ProgressDialog(PhotoWallAcitvity.this);
        topBar = (RelativeLayout) findViewById(R.id.rel_camera_layout);
        pageCounter = (TextView) findViewById(R.id.txt_image_numbers);
        bottomBar = (LinearLayout) findViewById(R.id.rel_camera_bottom_layout);
        viewPager = (ViewPager) findViewById(R.id.view_pager_photo);
        rotateButton = (RadioButton) findViewById(R.id.rb_camera_rotate_img);
        backButton = (ImageView) findViewById(R.id.imgbtn_camera_back);

        // One listener instance serves every toolbar button and switches on the view id.
        PhotoActionListener listener = new PhotoActionListener();
        rotateButton.setOnClickListener(listener);
        findViewById(R.id.imgbtn_camera_share).setOnClickListener(listener);
        wallpaperButton = (RadioButton) findViewById(R.id.rb_camera_setting_wallpager);
        wallpaperButton.setOnClickListener(listener);
        findViewById(R.id.imgbtn_camera_delete).setOnClickListener(listener);
        backButton.setOnClickListener(listener);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Swiping to position 4 of 10 sets currentIndex to 4, shows 5/10 and applies the
                // GIF button rule to the new page.
                currentIndex = position;
                pageCounter.setText((currentIndex + 1) + "/" + images.size());
                String path = images.get(currentIndex).path;
                updateButtonVisibility(path);
            }
        });
    }

    public void setControlsVisible(boolean controlsShown) {
        // The top and bottom bars are shown or hidden together.
        if(controlsShown){
            topBar.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
        }else{
            topBar.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
        }
    }

    private class PhotoActionListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.imgbtn_camera_back:
                    finish();
                    break;
                case R.id.rb_camera_rotate_img:
                    // rotationSteps cycles 0 to 3 and is shared across pages; each tap rotates the
                    // shown bitmap by a further 90 degrees.
                    rotationSteps += 1;
                    if (rotationSteps >= 4)
                        rotationSteps = 0;
                    // The counter advances even when the current page is a GIF; that case then
                    // returns without rotating.
                    final ImageSys image = images.get(currentIndex);
                    String path = image.path;
                    if (path.endsWith(".gif"))
                        return;
                    try {
                        // The page is found by its path tag. Rotation starts from the bitmap
                        // currently displayed, so each tap adds to earlier ones. The filter flag
                        // smooths the resampled image, and any failure in the lookup or the
                        // rotation is ignored.
                        TPhotoView imageview = (TPhotoView) viewPager.findViewWithTag(image.path);
                        Bitmap bitmap = getPhotoBitmap(imageview);
                        if (null == bitmap) return;
                        Matrix m = new Matrix();// 按旋转次数旋转
                        m.postRotate(90);
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                        imageview.setImageBitmap(bitmap);
                    } catch (Exception e) {

                    }
                    break;
                case R.id.rb_camera_setting_wallpager:
                    try {
                        final ImageSys imageSys = images.get(currentIndex);
                        // Request code 3 sends the outcome to onActivityResult, which reads the
                        // image from AppConstants.tempImagePath.
                        PhotoPicker.pickImage(PhotoWallAcitvity.this, new File(imageSys.path), 3);
                    } catch (Exception e) {

                    }
                    break;
                case R.id.imgbtn_camera_share:
                    // An empty list or a negative index ends the click before anything is indexed.
                    if (null == images || images.size() == 0 || currentIndex < 0) return;
                    final ImageSys imageShare = images.get(currentIndex);
                    ShareDialogs.showImageShareDialog(PhotoWallAcitvity.this, imageShare.path); // 弹出分享
                    break;
                case R.id.imgbtn_camera_delete:
                    if (null == images || images.size() == 0 || currentIndex < 0) return;
                    final ImageSys image2 = images.get(currentIndex);
                    // Confirming only shows progress and posts message 1 with the image in the
                    // photoDelete extra; the handler does the deleting and finishing.
                    ConfirmDialog deleteConfirm = new ConfirmDialog(PhotoWallAcitvity.this,
                            new ConfirmDialog.ConfirmCallback() {
                                @Override
                                public void onConfirm() {
                                    progressDialog.setMessage(getResources().getString(R.string.image_delete_complete));
                                    progressDialog.show();
                                    Message message = handler.obtainMessage();
                                    message.what = 1;
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("photoDelete", image2);
                                    message.setData(bundle);
                                    handler.sendMessage(message);
                                }

                                @Override
                                public void onCancel() {
                                }
                            }, R.style.DialogTheme);
                    deleteConfirm.setHeaderText(getString(R.string.image_delete_confirm));
                    deleteConfirm.setCancelText("取消");
                    deleteConfirm.setConfirmText("确认");
                    deleteConfirm.setCancelable(true);
                    deleteConfirm.show();
                    deleteConfirm.showResult();
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 3 is handled whatever the result code; a missing or unreadable temp file
        // ends in the catch and leaves the wallpaper unchanged.
        if (requestCode == 3) { // 设置壁纸
            try {
                File file = new File(AppConstants.tempImagePath);
                Uri uri = FileUris.getUri(PhotoWallAcitvity.this, file);
                InputStream in = getContentResolver().openInputStream(uri);
                Bitmap bitmap;
                try {
                    // The stream is closed in finally even if decoding throws, and a null decode
                    // result skips the wallpaper step.
                    bitmap = BitmapFactory.decodeStream(in); // uri to bitmap
                } finally {
                    if (in != null) in.close();
                }
                if (bitmap != null) {

                    applyWallpaper(bitmap);
                }
            } catch (Exception e) {

                e.printStackTrace();
            }

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = newConfig.orientation;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readScreenSize();
        Bundle bundle = getIntent().getExtras();
        // The caller passes the starting page as the int extra index; if the key is absent, the
        // start page is 0.
        currentIndex = bundle.getInt("index");
        loadImages(); // load list and sent message to refresh ui controls
        initViews();
    }

    /**
     * The lifecycle overrides only pass through to the superclass.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public int getLayoutId() {
        // This layout supplies the pager, bars and buttons that initViews looks up.
        return R.layout.activity_photopager;
    }

}
