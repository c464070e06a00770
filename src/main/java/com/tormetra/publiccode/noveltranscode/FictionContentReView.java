/*
 * Shows one novel page inside this RelativeLayout: a URL line, a title, a content block that grows
 * as chapters are appended, and a container for a native express ad. Text size, line spacing and
 * text color are read from and saved to FictionConfig. The title size is the base from which the
 * content and URL sizes are derived. A plain ad appears as soon as setGDTAdData receives it, while
 * a video ad waits for the media listener's onVideoCached. Only the one-argument constructor
 * inflates the layout and stores the context that the other methods use.
 */
package com.tormetra.publiccode.noveltranscode;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormetra.publiccode.R;
import com.tormetra.publiccode.net.http.HttpClient;
import com.tormetra.publiccode.util.DeviceUtils;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeExpressMediaListener;
import com.qq.e.comm.pi.AdData;
import com.qq.e.comm.util.AdError;

public class FictionContentReView extends RelativeLayout {

    private TextView titleView;
    private TextView contentView;
    private TextView urlView;
    private Context context;

    private String tag = FictionContentReView.class.getSimpleName();
    private boolean videoAdReady = false;
    private NativeExpressADView adView;
    private FrameLayout adContainer;

    /**
     * Used only for video ads: setGDTAdData attaches it, onVideoCached adds and shows the ad when
     * the flag is set, and onVideoError hides the container. The other callbacks change no state.
     */
    private NativeExpressMediaListener mediaListener = new NativeExpressMediaListener() {

        @Override
        public void onVideoCached(NativeExpressADView nativeExpressADView) {
            // 当视频文件缓存成功后，需要将对应的NativeExpressADView重新渲染并展示
            if (videoAdReady) {
                adContainer.addView(adView);
                adContainer.setVisibility(VISIBLE);
                adView.render();
            }
        }

        @Override
        public void onVideoInit(NativeExpressADView nativeExpressADView) {
            String message = "onVideoInit: " + describeVideoPlayer(nativeExpressADView.getBoundData().getProperty(AdData.VideoPlayer.class));
        }

        @Override
        public void onVideoLoading(NativeExpressADView nativeExpressADView) {
        }

        @Override
        public void onVideoError(NativeExpressADView nativeExpressADView, AdError error) {
            String message = "onVideoError 加载失败 == " + error.getErrorMsg();
            // Empties the container and sets it to GONE, so a failed video takes up no layout
            // space.
            hideAdContainer();
        }

        @Override
        public void onVideoReady(NativeExpressADView nativeExpressADView, long l) {
        }

        @Override
        public void onVideoStart(NativeExpressADView nativeExpressADView) {
            String message = "onVideoStart: " + describeVideoPlayer(nativeExpressADView.getBoundData().getProperty(AdData.VideoPlayer.class));
        }

        @Override
        public void onVideoPause(NativeExpressADView nativeExpressADView) {
            String message = "onVideoPause: " + describeVideoPlayer(nativeExpressADView.getBoundData().getProperty(AdData.VideoPlayer.class));
        }

        @Override
        public void onVideoComplete(NativeExpressADView nativeExpressADView) {
            String message = "onVideoComplete: " + describeVideoPlayer(nativeExpressADView.getBoundData().getProperty(AdData.VideoPlayer.class));
        }

        @Override
        public void onVideoPageOpen(NativeExpressADView nativeExpressADView) {
        }

        @Override
        public void onVideoPageClose(NativeExpressADView nativeExpressADView) {
        }
    };

    /**
     * Formats the state, duration and current position as {state:..,duration:..,position:..}, or
     * returns null when the ad has no video player.
     */
    private String describeVideoPlayer(AdData.VideoPlayer videoPlayer) {
        if (videoPlayer != null) {
            return "{" + "state:" + videoPlayer.getVideoState() + ","
                    + "duration:" + videoPlayer.getDuration() + ","
                    + "position:" + videoPlayer.getCurrentPosition() + "}";
        }
        return null;
    }

    public interface ItemClickListener {

    }

    public FictionContentReView(Context context) {
        super(context);
        // initViews uses the parameter, so it can run before the context field is set.
        initViews(context);
        this.context = context;
    }

    public FictionContentReView(Context context, AttributeSet attrs) {
        // Neither this constructor nor the next one inflates the layout, so the view fields and
        // context stay null; the methods below rely on the one-argument constructor.
        super(context, attrs);
    }

    public FictionContentReView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing this as the root attaches the inflated children directly to this layout. The
        // four ids looked up next must exist in item_fiction_content.
        View view = inflater.inflate(R.layout.item_fiction_content, this);

        urlView = view.findViewById(R.id.tv_fiction_item_url);
        titleView = view.findViewById(R.id.tv_fiction_item_title);
        contentView = view.findViewById(R.id.tv_fiction_item_content);
        adContainer = view.findViewById(R.id.fiction_ad_container);
    }

    /**
     * Steps the title by 2 sp: 0 enlarges and any other value shrinks. Content is the title size
     * minus 4 and the URL is the title size minus 9, so the ranges 20–28, 16–24 and 11–19 accept
     * or reject together. From 22, enlarging gives title 24, content 20 and URL 15, and saves 24.
     * From 28, enlarging gives 30 and nothing changes.
     */
    public void changeTextSize(int sizeType) { // 0-Big, 1-Small
        // The title's current pixel size, converted to sp, is the reference, so a title sized
        // elsewhere shifts all three results.
        float mTextSize = DeviceUtils.pxToSp(context, titleView.getTextSize());

        if (sizeType == 0) {
            mTextSize = mTextSize + 2;
        } else {
            mTextSize = mTextSize - 2;
        }

        if (mTextSize >= 20 && (int) mTextSize <= 28) {
            titleView.setTextSize(mTextSize);
            // Only the title size is persisted; setTvViewSize rebuilds the other two sizes from
            // it.
            FictionConfig.setTvSeize(getContext(), mTextSize);
        }

        float contentSize = mTextSize - 4;
        if (contentSize >= 16 && (int) contentSize <= 24) {
            contentView.setTextSize(contentSize);
        }

        float urlSize = mTextSize - 9;
        if (urlSize >= 11 && (int) urlSize <= 19) {
            urlView.setTextSize(urlSize);
        }
    }

    /**
     * Applies the same offsets without range checks, e.g. 24 gives URL 15, title 24 and content
     * 20.
     */
    public void setTvViewSize(float mTextSize) {
        urlView.setTextSize(mTextSize - 9);
        titleView.setTextSize(mTextSize);
        contentView.setTextSize(mTextSize - 4);
    }

    public void setMyOnClick(ItemClickListener listener) {

    }

    public String getFicitonTile() {
        return titleView.getText().toString();
    }

    public String getFicitonUrl() {
        return urlView.getText().toString();
    }

    /**
     * 隐藏广告容器
     */
    public void hideAdContainer() {
        adContainer.removeAllViews();
        adContainer.setVisibility(GONE);
    }

    public void setChapterInfo(String bookUrl, String title, String content) { // 正文内容只追加
        // The URL and title are replaced and the content is appended after a newline. Because of
        // the string concatenation, a null argument appears as the text null.
        urlView.setText(bookUrl + "");
        titleView.setText(title + "");
        contentView.setText(contentView.getText() + "\n" + content);
    }

    /**
     * Applies the stored spacing to the content and sets the matching day or night icon on
     * ivSpacing. A nonzero addOne first advances the setting and saves it.
     */
    public void changeLineSpacing(int addOne, ImageView ivSpacing, boolean isNightMode) {
        int lineTag = FictionConfig.getLineSpace(this.context); // 小间距为0 默认间距为1 大间距为2

        // Stored values run 1, 2, 3 and wrap: from 3, the reset to 0 plus the increment gives 1.
        if (addOne != 0) {
            if (lineTag == 3) {
                lineTag = 0;
            }
            lineTag++;
            FictionConfig.setLineSpace(this.context, lineTag);
        }

        // The value modulo 3 picks the style: the default 1 gives 1.4, 2 falls to the default
        // branch at 1.6, and 3 becomes 0 at 1.2.
        switch (lineTag % 3) {
            case 0:
                if (isNightMode) {
                    ivSpacing.setImageResource(R.drawable.icon_smallspacing_night);
                } else {
                    ivSpacing.setImageResource(R.drawable.icon_smallspacing);
                }
                contentView.setLineSpacing(0.0f, 1.2f); // 设置行间距为0dp，1.2倍
                break;
            case 1: // 默认间距
                if (isNightMode) { // 夜间
                    ivSpacing.setImageResource(R.drawable.icon_defaultspacing_night);
                } else {
                    ivSpacing.setImageResource(R.drawable.icon_defaultspacing);
                }
                contentView.setLineSpacing(0.0f, 1.4f); // 设置行间距为0dp，1.4倍
                break;
            default:
                if (isNightMode) {
                    ivSpacing.setImageResource(R.drawable.icon_bigspacing_night);
                } else {
                    ivSpacing.setImageResource(R.drawable.icon_bigspacing);
                }
                contentView.setLineSpacing(0.0f, 1.6f); // 设置行间距为0dp，1.6倍
                break;
        }
    }

    /**
     * The type comes from getTextColorType in both modes. Types 1 to 4 pick their color and any
     * other value falls back to type 1. The night variant is used when isNightMode is set, and the
     * same color goes to the URL, title and content.
     */
    public void updateTextColor(boolean isNightMode, int resType) {
        int textColor;
        switch (FictionConfig.getTextColorType(context)) {
            case 1:
                textColor = isNightMode ? R.color.fiction_frame_tx1_n : R.color.fiction_frame_tx1;
                break;
            case 2:
                textColor = isNightMode ? R.color.fiction_frame_tx2_n : R.color.fiction_frame_tx2;
                break;
            case 3:
                textColor = isNightMode ? R.color.fiction_frame_tx3_n : R.color.fiction_frame_tx3;
                break;
            case 4:
                textColor = isNightMode ? R.color.fiction_frame_tx4_n : R.color.fiction_frame_tx4;
                break;
            default:
                textColor = isNightMode ? R.color.fiction_frame_tx1_n : R.color.fiction_frame_tx1;
                break;
        }

        String clientValue = resType + "__" + textColor;

        // If setting the colors throws, a GET request carrying the package name goes to a logging
        // endpoint. The original exception is printed only when that request itself throws.
        try {
            // 设置文字颜色
            urlView.setTextColor(context.getResources().getColor(textColor));
            titleView.setTextColor(context.getResources().getColor(textColor));
            contentView.setTextColor(context.getResources().getColor(textColor));
        } catch (Exception ee) { // 设置失败时上报
            try {
                HttpClient.get(context, "http://log.reader-stats.example:81/novelsetcolorerror?browsertype=" + context.getPackageName());
            } catch (Exception e) {
                ee.printStackTrace();
            }
        }
    }

    /**
     * 赋值GDTdata
     * @param adView GDT
     */
    public void setGDTAdData(NativeExpressADView adView) {
        // The ad is rendered once on arrival, whatever its type.
        this.adView = adView;
        this.adView.render();

        // The flag stays true only for video ads, which lets onVideoCached know a video is
        // pending. For those ads, preloading starts here and the ad is added to the container
        // later by the listener.
        videoAdReady = true;
        // 2 为视频广告
        if(adView.getBoundData().getAdPatternType() == 2) {
            adView.setMediaListener(mediaListener);
            if (videoAdReady) {
                this.adView.preloadVideo();
            }
        } else {
            videoAdReady = false;
        }
        // 非视频广告直接渲染并展示

        if (!videoAdReady) {
            this.adView.render();
            adContainer.addView(this.adView);
            adContainer.setVisibility(VISIBLE);
        }
    }

}
