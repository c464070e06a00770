/*
 * Plays one video described by the Intent extras with a JzvdStd player and fills two lists below
 * it, which cannot scroll themselves and are sized by hand inside a ScrollBottomScrollView.
 * onCreate sizes the ad area from the screen width, binds the views, applies night colours and
 * sets up the player and adapters. Then updateNetworkState starts a chain: an optional top ad,
 * three bottom feed ads, the playback list, and, after the first playback batch, the recommended
 * list. Ad errors and a missing ad manager move the chain to its next step. Network callbacks hand
 * parsed lists to handler, which appends them to the adapters' lists and resizes the recyclers.
 * Tapping any list item opens a new instance of this same screen.
 */
package com.tormetra.publiccode.activity.news;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.garralia.sdk.interfaces.STTAdError;
import com.garralia.sdk.interfaces.feedlist.STTFeedListNativeAdListener;
import com.garralia.sdk.interfaces.feedlist.STTNativeAd;
import com.garralia.sdk.interfaces.feedlist.STTNativeAdData;
import com.garralia.sdk.interfaces.feedlist.STTNativeAdListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tormetra.publiccode.R;
import com.tormetra.publiccode.news.NewsVideoAdapter;
import com.tormetra.publiccode.news.PlaybackAdapter;
import com.tormetra.publiccode.bean.NewsVideoBean;
import com.tormetra.publiccode.net.http.HttpClient;
import com.tormetra.publiccode.util.SearchUrlTracker;
import com.tormetra.publiccode.util.AdSdkHelper;
import com.tormetra.publiccode.util.ConfigPrefs;
import com.tormetra.publiccode.util.AppUtils;
import com.tormetra.publiccode.util.ImageLoader;
import com.tormetra.publiccode.util.StringCallback;
import com.tormetra.publiccode.view.MyTextView;
import com.tormetra.publiccode.view.ScrollBottomScrollView;
import com.qq.e.ads.nativ.NativeExpressADView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoPlaybackActivity extends BaseActivity {

	/**
	 * Recoloured together with videoView by applyNightMode.
	 */
	private View videoVi;

	private TextView recommendTitleText;

	private RecyclerView playbackRecycler;

	/**
	 * Given to playbackAdapter in setupPlayerAndLists; handler case 80 appends each parsed
	 * playback batch here.
	 */
	private ArrayList<NewsVideoBean.ResultBean> playbackVideos;

	private NewsVideoAdapter playbackAdapter;

	/**
	 * Grows one page at a time through handler case 840. Its size picks the next page index in
	 * loadRecommendVideos and stops paging at 30 in the bottom listener.
	 */
	private ArrayList<NewsVideoBean.ResultBean> recommendVideos;

	private RecyclerView recommendRecycler;

	private PlaybackAdapter recommendAdapter;

	/**
	 * The fields from here to playCount describe the video being played and are read from Intent
	 * extras in initViews.
	 */
	private String thumbUrl;

	private String videoUrl;

	private String videoTitle;

	private String videoAuthor;

	private String playCount;

	private JzvdStd player;

	private View videoView;

	private TextView playInfoText;

	private ScrollBottomScrollView scrollView;

	private Button refreshButton;

	private LinearLayout loadingLayout;

	/**
	 * Hosts adContainer, which showAdInContainer fills with the top-slot ad.
	 */
	private RelativeLayout adLayout;

	private FrameLayout adContainer;

	private ConstraintLayout loadMoreLayout;

	private ConstraintLayout videoContentLayout;

	private ProgressBar loadMoreProgress;

	private ConstraintLayout refreshLayout;

	private ConstraintLayout nightLayout;

	private ImageView backToTopButton;

	/**
	 * Requests one STT feed ad for the top slot when ConfigPrefs.isReviewStateOn is true.
	 */
	private STTNativeAd sttNativeAd;

	/**
	 * Created lazily by initAdNative and stays null when AdSdkHelper has no manager; both TT load
	 * methods check for that.
	 */
	private TTAdNative ttAdNative;

	/**
	 * Assigned in checkNetwork and read by autoPlayOnWifi, so autoPlayOnWifi must run only after
	 * checkNetwork has set it.
	 */
	private ConnectivityManager connectivityManager;

	private MyTextView titleText;

	private TextView loadMoreText;

	/**
	 * Both the playback list and the recommended list request this URL; the recommended list sets
	 * its own page index.
	 */
	private String videoListUrl = "http://media.example/video/getvideolisttobrowser?index=1&size=10&typeid=1&shownews=1&123=";

	/**
	 * Top-slot ads: either the STT data list or the padded list of three TT ads. Only element 0 is
	 * shown, and getAdViewType picks the branch from its class.
	 */
	private List adList = new ArrayList();

	/**
	 * Bottom feed ads for playbackAdapter. It starts empty and is replaced by the padded TT list
	 * on the first successful render. onBottomCsjAdsLoaded compares it by identity with its own
	 * list so the playback videos load once.
	 */
	private List bottomAdList = new ArrayList();

	/**
	 * Makes the first bottom reach only enlarge the recommended list instead of requesting a page.
	 */
	private boolean firstReachBottom = true;

	/**
	 * Set in onPause so that onResume resumes playback only after a real pause, not on the first
	 * resume after onCreate.
	 */
	private boolean paused;

	/**
	 * Built while the activity is constructed on the main thread, so the no-argument Handler uses
	 * the main Looper and both parse methods' lists reach the views there. what 80 carries a
	 * playback batch and what 840 a recommended batch.
	 */
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(@androidx.annotation.NonNull Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 840:
					try {
						// The recommended list cannot scroll by itself, so it is sized to show
						// every row inside the outer scroll view. Each row takes the height of the
						// second child (the first if only one is laid out), e.g. 300 px × 20 items =
						// 6000 px. Any exception here is swallowed and the adapter is not notified.
						ArrayList l = (ArrayList) msg.obj;
						recommendVideos.addAll(l);
						int height = 0;
						if (recommendRecycler.getChildCount() > 0) {
							height = recommendRecycler.getChildAt(recommendRecycler.getChildCount() > 1 ? 1 : 0).getHeight();
							ViewGroup.LayoutParams layoutParams = recommendRecycler.getLayoutParams();
							layoutParams.height = height * recommendVideos.size();
							recommendRecycler.setLayoutParams(layoutParams);
						}

						recommendAdapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 80:
					try {
						// Size before appending; 0 marks the first batch, which also starts the
						// recommended list below.
						int fromPosition = playbackVideos.size();
						ArrayList l = (ArrayList) msg.obj;
						playbackVideos.addAll(l);
						// Passes the current bottom ads, which may have been replaced since the
						// adapter was built.
						playbackAdapter.updateAdList(bottomAdList);
						// Sizes from rows already laid out before this batch is drawn: first two
						// row heights times three, e.g. (200 + 300) × 3 = 1500 px. With no
						// children the height stays as it is.
						if (playbackRecycler.getChildCount() > 0) {
							ViewGroup.LayoutParams layoutParams = playbackRecycler.getLayoutParams();
							View childViewOne = playbackRecycler.getChildAt(0);
							View childViewTwo = playbackRecycler.getChildAt(1);
							layoutParams.height = (childViewOne.getHeight() + childViewTwo.getHeight()) * 3;
							playbackRecycler.setLayoutParams(layoutParams);
						}

						if (fromPosition == 0) {
							loadRecommendVideos();
						}
						// Reveals the content hidden by initViews, hides the spinner and returns
						// the scroll position to the top.
						playbackRecycler.setVisibility(View.VISIBLE);
						scrollView.scrollTo(0, 0);
						loadingLayout.setVisibility(View.GONE);
						videoContentLayout.setVisibility(View.VISIBLE);
						loadMoreLayout.setVisibility(View.VISIBLE);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
			}
		}
	};

	/**
	 * Receives the top-slot list already padded to three. Each ad is rendered and gets a dislike
	 * toast and a click report. Then the list becomes adList, element 0 goes into adContainer, and
	 * the bottom ads are requested next.
	 */
	private void onTopCsjAdsLoaded(List<TTNativeExpressAd> paramList) {
		for (TTNativeExpressAd ad : paramList) {
			ad.render();
			ad.setDislikeCallback(this, new TTAdDislike.DislikeInteractionCallback() {
				@Override
				public void onSelected(int i, String s) {
					Toast.makeText(VideoPlaybackActivity.this, "感谢您的反馈，我们将为您带来更优质的广告体验", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onCancel() {

				}

				@Override
				public void onRefuse() {

				}
			});
			ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
				@Override
				public void onAdClicked(View view, int type) {
					// A click report is sent only when ConfigPrefs allows recording user actions;
					// the platform and ad type are appended to the report URL.
					if (ConfigPrefs.isRecordUserActionOn(VideoPlaybackActivity.this)) {
						//广告点击上报
						String url = SearchUrlTracker.buildReportUrl(VideoPlaybackActivity.this, "click");
						url = url + "&adplatform=csj&adtype=信息流";
						HttpClient.get(VideoPlaybackActivity.this, url);
					}
				}

				@Override
				public void onAdShow(View view, int type) {

				}

				@Override
				public void onRenderFail(View view, String msg, int code) {

				}

				@Override
				public void onRenderSuccess(View view, float width, float height) {

				}
			});
		}
		adList = paramList;
        showAdInContainer();
        loadBottomCsjAds();
	}

	/**
	 * Renders the padded bottom list and loads the playback videos from the render callbacks
	 * rather than here. The list becomes bottomAdList only when at least one ad renders.
	 */
	private void onBottomCsjAdsLoaded(List<TTNativeExpressAd> paramList) {
		// A one-element array lets the anonymous listeners share one counter across all ads of
		// this call.
		final int[] renderFails = {0};
		for (TTNativeExpressAd ad : paramList) {
			ad.render();
			ad.setDislikeCallback(this, new TTAdDislike.DislikeInteractionCallback() {
				@Override
				public void onSelected(int i, String s) {
					Toast.makeText(VideoPlaybackActivity.this, "感谢您的反馈，我们将为您带来更优质的广告体验", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onCancel() {

				}

				@Override
				public void onRefuse() {

				}
			});
			ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
				@Override
				public void onAdClicked(View view, int type) {
					// Same click report as the top ads.
					if (ConfigPrefs.isRecordUserActionOn(VideoPlaybackActivity.this)) {
						//广告点击上报
						String url = SearchUrlTracker.buildReportUrl(VideoPlaybackActivity.this, "click");
						url = url + "&adplatform=csj&adtype=信息流";
						HttpClient.get(VideoPlaybackActivity.this, url);
					}
				}

				@Override
				public void onAdShow(View view, int type) {

				}

				@Override
				public void onRenderFail(View view, String msg, int code) {
					// When every render fails, the playback list is requested without the ads.
					renderFails[0]++;
					// bottomAdList != paramList means no render has succeeded yet. After one
					// success, later failures cannot reach the count and load nothing: two fails
					// after a success leave 2 of 3.
					if (renderFails[0] == paramList.size() && bottomAdList != paramList) {
						loadPlaybackVideos();
					}
				}

				@Override
				public void onRenderSuccess(View view, float width, float height) {
					// The first successful render of the three stores the padded list and requests
					// the playback videos; the others find it stored.
					if (bottomAdList == paramList) {
						return;
					}
					bottomAdList = paramList;
					loadPlaybackVideos();
				}
			});
		}

	}

	/**
	 * Returns whether the active network reports itself available; with no active network it is
	 * false. As side effects it shows a toast when offline or may start playback on Wi-Fi.
	 * setupPlayerAndLists discards the return value.
	 */
	private boolean checkNetwork() {
		boolean network = false;

		connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		if (connectivityManager.getActiveNetworkInfo() != null)
			network = connectivityManager.getActiveNetworkInfo().isAvailable();
		else
			network = false;


		if (!network) {
			Toast.makeText(this, "网络未连接", Toast.LENGTH_SHORT).show();
		} else {
			autoPlayOnWifi();
		}
		return network;
	}

	/**
	 * Starts the video only while Wi-Fi is connected or connecting. Any exception is caught,
	 * including a null from getNetworkInfo for a network type the device lacks.
	 */
	private void autoPlayOnWifi() {
		try {
			NetworkInfo.State mobileState = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
			NetworkInfo.State wifiNetworkState = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
			if (mobileState == NetworkInfo.State.CONNECTED || mobileState == NetworkInfo.State.CONNECTING) {
			}
			if (wifiNetworkState == NetworkInfo.State.CONNECTED || wifiNetworkState == NetworkInfo.State.CONNECTING) {
				player.startVideo();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns exactly three items by repeating the list in order and trimming the tail: [a] →
	 * [a,a,a], [a,b] → [a,b,a,b] → [a,b,a], [a,b,c,d] → [a,b,c]. A list of three is returned as
	 * the same instance. Callers pass only non-empty lists, which the loop needs in order to
	 * finish.
	 */
	public static List padToThreeItems(List csjAdList){
		int iCurSize = csjAdList.size();

		if( iCurSize == 3 )
			return csjAdList;

		List<TTNativeExpressAd> resultList = new ArrayList<>();

		while( resultList.size() < 3 ){
			resultList.addAll(csjAdList);
		}

		if( resultList.size() > 3 ){
			int delta = resultList.size() - 3;

			for( int i=0; i<delta; i++ ){
				resultList.remove(resultList.size() - 1 );
			}
		}

		return resultList;
	}

	/**
	 * Maps the class of the ad at position to the case numbers in showAdInContainer: 7 for STT
	 * data, 5 for TT express ads, 3 for NativeExpressADView, and 7 for anything else. Throws if
	 * position is outside adList.
	 */
	private int getAdViewType(int position) {
		if (adList.get(position) instanceof STTNativeAdData){
			return 7;
		}else if (adList.get(position) instanceof TTNativeExpressAd) {
			return 5;
		} else if (adList.get(position) instanceof NativeExpressADView) {
			return 3;
		}
		return 7;
	}

	/**
	 * Always requests page 1. On failure the content area is swapped for the refresh layout, whose
	 * button reruns updateNetworkState.
	 */
	private void loadPlaybackVideos() {
		HttpClient.getAsync(this, videoListUrl,
				new StringCallback() {
					@Override
					public void onResult(String result) {
						parsePlaybackResponse(result);
					}
				},
				new StringCallback() {
					@Override
					public void onResult(String result) {
						String msg = "result: 解析失败:" + result;
						loadingLayout.setVisibility(View.GONE);
						backToTopButton.setVisibility(View.GONE);
						scrollView.setVisibility(View.GONE);
						refreshLayout.setVisibility(View.VISIBLE);
					}
				});
	}

	private void loadRecommendVideos() {
		// Next page is the number of pages already held, rounded up, plus one: 0 items → index 1,
		// 10 → 2, 15 → (15 + 9) / 10 + 1 = 3.
		String url = videoListUrl.replace("index=1&", "index=" + ((recommendVideos.size() + 9) / 10 + 1) + "&");
		HttpClient.getAsync(this, url,
				new StringCallback() {
					@Override
					public void onResult(String result) {
						parseRecommendResponse(result);
					}
				},
				new StringCallback() {
					@Override
					public void onResult(String result) {
						String msg = "result: 解析失败:" + result;
						// Failure only turns the load-more footer into a retry prompt; items
						// already shown stay.
						showLoadError();
					}
				});
	}

	/**
	 * Binds views, reads the video details from the Intent extras, and hides the lists and content
	 * until the first playback batch arrives. Must run before applyNightMode, setupPlayerAndLists
	 * and updateNetworkState, which use these fields.
	 */
	private void initViews() {
		loadingLayout = (LinearLayout) findViewById(R.id.linear_pro_video);

		nightLayout = (ConstraintLayout) findViewById(R.id.video_night_cons);

		refreshLayout = findViewById(R.id.cons_refresh);

		refreshButton = findViewById(R.id.refresh_btn);

		findViewById(R.id.news_csj_ad_item_framelayout_line).setVisibility(View.GONE);

		videoContentLayout = (ConstraintLayout) findViewById(R.id.linear_video);
		videoContentLayout.setVisibility(View.GONE);

		adLayout = (RelativeLayout) findViewById(R.id.chuanshanjia_b);

		adContainer = (FrameLayout) adLayout.findViewById(R.id.news_csj_ad_item_framelayout);

		playbackVideos = new ArrayList<>();
		recommendVideos = new ArrayList<>();

		Intent intent = getIntent();
		// These keys match the ones written by the item click listeners in setupPlayerAndLists; a
		// missing extra leaves the field null.
		videoUrl = intent.getStringExtra("url");
		videoTitle = intent.getStringExtra("title");
		videoAuthor = intent.getStringExtra("au");
		playCount = intent.getStringExtra("playcount");
		thumbUrl = intent.getStringExtra("turl");

		player = (JzvdStd) findViewById(R.id.jztv_video);

		videoView = findViewById(R.id.video_view);
		videoVi = findViewById(R.id.video_vi);
		recommendTitleText = (TextView) findViewById(R.id.video_rm);

		playbackRecycler = (RecyclerView) findViewById(R.id.playback_recycler);
		playbackRecycler.setVisibility(View.GONE);

		playInfoText = (TextView) findViewById(R.id.pla_video);

		scrollView = (ScrollBottomScrollView) findViewById(R.id.scrollbottom);

		titleText = (MyTextView) findViewById(R.id.video_title);
		titleText.setText(videoTitle);

		loadMoreLayout = (ConstraintLayout) findViewById(R.id.deta_load);
		loadMoreLayout.setVisibility(View.GONE);

		recommendRecycler = (RecyclerView) findViewById(R.id.recycvler_playback);

		loadMoreProgress = (ProgressBar) findViewById(R.id.pull_to_refresh_load_progress);
		loadMoreText = (TextView) findViewById(R.id.pull_to_refresh_loadmore_text);

		backToTopButton = (ImageView) findViewById(R.id.backtotop);
		backToTopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				scrollView.smoothScrollTo(0, 0);
			}
		});


		player.topContainer.setVisibility(View.VISIBLE);

		// Back leaves full screen through Jzvd.backPress and, once playback has completed, also
		// releases the players; the scroll view then returns to the top.
		player.backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Jzvd.backPress();
				if (player.state == Jzvd.STATE_AUTO_COMPLETE) {
					Jzvd.releaseAllVideos();
				}
				scrollView.scrollTo(0, 0);
			}
		});
	}

	/**
	 * Shows adList's first ad in adContainer in the way chosen by getAdViewType. Needs a non-empty
	 * adList, since getAdViewType reads element 0 before any size check.
	 */
	private void showAdInContainer() {

		int viewType = getAdViewType(0);

		switch (viewType) {

			case 3://优量汇

				// Uses the height from calcAdSize only when it has been set.
				if (AppUtils.videoHeight != 0){
					adContainer.getLayoutParams().height = AppUtils.videoHeight;
				}

				if (adList.size() > 0) {
					NativeExpressADView adView = (NativeExpressADView) adList.get(0);

					// Skipped when this view is already the first child. Otherwise it is detached
					// from any previous parent, since Android refuses to add a view that already
					// has one.
					if (adContainer.getChildCount() <= 0 || adContainer.getChildAt(0) != adView){

						if (adContainer.getChildCount() > 0){
							adContainer.removeAllViews();
						}

						if (adView.getParent() != null) {
							((ViewGroup) adView.getParent()).removeView(adView);
						}

						adContainer.addView(adView);

					}
				}
				break;
			case 5://穿山甲
				if (adList.size() > 0) {
					TTNativeExpressAd ks_Ad = (TTNativeExpressAd) adList.get(0);
					if (adContainer != null) {
						View adView = ks_Ad.getExpressAdView();
						// The express view is added only when it exists and is not attached
						// elsewhere.
						if (adView != null && adView.getParent() == null) {
							adContainer.removeAllViews();
							adContainer.addView(adView);
						}
					}
				}
				break;
			case 7:

				if (adList.size() > 0) {

					STTNativeAdData sttAdData = (STTNativeAdData) adList.get(0);

					// Recycled ad data is not bound, and the container is left as it was.
					if (!sttAdData.isRecycled()){
						View expressAdView = null;
						boolean isHasChild = adContainer.getChildCount() != 0;
						// Reuses the container's existing child if there is one, else inflates a
						// fresh ad item layout.
						if (!isHasChild) {
							expressAdView = View.inflate(VideoPlaybackActivity.this, R.layout.news_polymerization_ad_item_newssdk, null);
						} else {
							expressAdView = adContainer.getChildAt(0);
						}

						TextView titleTextView = expressAdView.findViewById(R.id.express_ad_title);
						ImageView img = expressAdView.findViewById(R.id.express_ad_iv);

						if (AppUtils.videoHeight != 0){
							img.getLayoutParams().height = AppUtils.videoHeight;
						}

						titleTextView.setText(sttAdData.getDesc());
						// Falls back to the icon URL when the image URL is empty.
						ImageLoader.loadImage(VideoPlaybackActivity.this, TextUtils.isEmpty(sttAdData.getImageUrl()) ? sttAdData.getIconUrl() : sttAdData.getImageUrl(), img);

						List clickViews = new ArrayList();
						clickViews.add(img);
						clickViews.add(titleTextView);
						// bindView gets zero-size layout params only when an existing child is
						// reused; otherwise it gets null.
						FrameLayout.LayoutParams layoutParams = null;
						if (isHasChild) {
							layoutParams = new FrameLayout.LayoutParams(0, 0);
						}

						sttAdData.bindActivity(VideoPlaybackActivity.this);
						expressAdView = sttAdData.bindView(expressAdView, null, layoutParams, clickViews, new STTNativeAdListener() {
							@Override
							public void onADExposed() {
							}

							@Override
							public void onADClicked() {
								if (ConfigPrefs.isRecordUserActionOn(VideoPlaybackActivity.this)) {
									//广告点击上报
									String url = SearchUrlTracker.buildReportUrl(VideoPlaybackActivity.this, "click");
									url = url + "&adplatform=stt&adtype=信息流";
									HttpClient.get(VideoPlaybackActivity.this, url);
								}
							}

							@Override
							public void onAdError(STTAdError error) {
								String msg = "onADError error = " + error;
							}
						});
						// The view returned by bindView is the one attached. The container is
						// cleared first when it already had a child, and the view is detached from
						// any other parent.
						if (isHasChild) {
							adContainer.removeAllViews();
						}
						if (expressAdView.getParent() != null) {
							((ViewGroup) expressAdView.getParent()).removeView(expressAdView);
						}
						adContainer.addView(expressAdView);
					}

				}

				break;

		}
	}

	/**
	 * Requests one TT express ad for the top slot. With no ad manager, or on an error, it moves on
	 * to the bottom ads. A non-empty result is padded to three and handed to onTopCsjAdsLoaded.
	 */
	private void loadTopCsjAds() {
		//创建TTAdNative对象,用于调用广告请求接口
		if (ttAdNative == null) {
			initAdNative();
		}
		if (ttAdNative == null) {
			loadBottomCsjAds();
			return;
		}

		// 330 is used while calcAdSize has not set a width; otherwise the width goes through
		// dpToPx.
		int iWidth = 330;

		if( AppUtils.videoWidth != 0 ){
			iWidth = dpToPx(AppUtils.videoWidth);
		}

		AdSlot adSlot = new AdSlot.Builder()
				.setCodeId(getString(R.string.csj_messageid_video_lnner))
				.setSupportDeepLink(true)
				.setImageAcceptedSize(640, 320)
				.setExpressViewAcceptedSize(iWidth, 0)
				.setAdCount(1)
				.build();

		ttAdNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
			@Override
			public void onError(int code, String message) {
				String msg = "xxl_csj:" + message + "_" + code;
                loadBottomCsjAds();
			}

			@Override
			public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
				if (ads != null && ads.size() > 0) {
					onTopCsjAdsLoaded(padToThreeItems(ads));
				}
			}
		});
	}

	/**
	 * Works like loadTopCsjAds, but asks for three ads under another code id. With no manager, or
	 * on an error, the playback list loads without ads.
	 */
	private void loadBottomCsjAds() {
		//创建TTAdNative对象,用于调用广告请求接口
		if (ttAdNative == null) {
			initAdNative();
		}
		if (ttAdNative == null) {
			loadPlaybackVideos();
			return;
		}

		int iWidth = 330;

		if( AppUtils.videoWidth != 0 ){
			iWidth = dpToPx(AppUtils.videoWidth);
		}

		AdSlot adSlot = new AdSlot.Builder()
				.setCodeId(getString(R.string.csj_messageid_video_lnner_map))
				.setSupportDeepLink(true)
				.setImageAcceptedSize(640, 320)
				.setExpressViewAcceptedSize(iWidth, 0)
				.setAdCount(3)
				.build();

		ttAdNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
			@Override
			public void onError(int code, String message) {
				String msg = "xxl_csj:" + message + "_" + code;
				loadPlaybackVideos();
			}

			@Override
			public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
				if (ads != null && ads.size() > 0) {
					onBottomCsjAdsLoaded(padToThreeItems(ads));
				}
			}
		});
	}

	private void initAdNative() {
		TTAdManager m = AdSdkHelper.getAdManager();
		if (m == null) return;
		ttAdNative = m.createAdNative(this);
	}

	/**
	 * Expects a JSON object whose "result" array Gson maps to ResultBean items. A missing array or
	 * a parse exception returns with no UI change; otherwise the list is posted to handler with
	 * what 80.
	 */
	private void parsePlaybackResponse(String response) {
		try {
			Gson gson = new Gson();
			JSONObject fullObject = new JSONObject(response);
			JSONArray dataArray = fullObject.optJSONArray("result");
			if (dataArray == null)
				return;
			Type type = new TypeToken<List<NewsVideoBean.ResultBean>>() {
			}.getType();
			List<NewsVideoBean.ResultBean> videos = gson.fromJson(dataArray.toString(), type);

			Handler handler = this.handler;
			if (handler != null) {
				Message msg = handler.obtainMessage();
				msg.obj = videos;
				msg.what = 80;
				this.handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same parsing as parsePlaybackResponse, posted with what 840 for the recommended list.
	 */
	private void parseRecommendResponse(String response) {
		try {
			Gson gson = new Gson();
			JSONObject fullObject = new JSONObject(response);
			JSONArray dataArray = fullObject.optJSONArray("result");
			if (dataArray == null)
				return;
			Type type = new TypeToken<List<NewsVideoBean.ResultBean>>() {
			}.getType();
			List<NewsVideoBean.ResultBean> videos = gson.fromJson(dataArray.toString(), type);

			Handler handler = this.handler;
			if (handler != null) {
				Message msg = handler.obtainMessage();
				msg.obj = videos;
				msg.what = 840;
				this.handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadZQAWithCloudControl() {
		// With the review flag off, no ad request is made from here: the spinner is hidden and the
		// lists load without ads.
		if (!ConfigPrefs.isReviewStateOn(this)) {
			loadingLayout.setVisibility(View.GONE);
			loadPlaybackVideos();
		} else {
			// Otherwise one STT ad is requested. A non-empty result is shown and the bottom ads
			// are requested next; an error falls back to the TT top ad.
			sttNativeAd = new STTNativeAd(getResources().getString(R.string.stt_messageid_video_lnner),
					1,
					new STTFeedListNativeAdListener() {

						@Override
						public void onAdLoaded(List<STTNativeAdData> list) {
							if (list != null && list.size() > 0) {
                                String msg = "onAdLoaded" + list.size();
								adList = list;

                                showAdInContainer();
                                loadBottomCsjAds();
							}
						}

						@Override
						public void onAdError(STTAdError error) {

							String msg = "onAdError" + error.getMessage() + error.getCode();

							loadTopCsjAds();
						}
					});

			try {
				// An exception thrown by load is only printed; no fallback request runs.
				sttNativeAd.load(VideoPlaybackActivity.this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Turns the load-more footer into a retry control. Each call sets a fresh click listener that
	 * brings back the spinner and requests the next recommended page again.
	 */
	private void showLoadError() {
		findViewById(R.id.pull_to_refresh_load_progress).setVisibility(View.GONE);
		final TextView tipsAndText = (TextView) findViewById(R.id.pull_to_refresh_loadmore_text);

		tipsAndText.setText("网络异常，点击刷新");

		tipsAndText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				findViewById(R.id.pull_to_refresh_load_progress).setVisibility(View.VISIBLE);
				tipsAndText.setText("正在加载 · · ·");

				loadRecommendVideos();
			}
		});
	}

	/**
	 * Recolours text and backgrounds only when the inherited nightMode is set; nothing is reset
	 * otherwise.
	 */
	private void applyNightMode() {
		if (nightMode) {
			((TextView) findViewById(R.id.title_title_tv)).setTextColor(Color.parseColor("#FFFFFF"));
			titleText.setTextColor(Color.parseColor("#FFFFFF"));
			playInfoText.setTextColor(Color.parseColor("#999999"));
			recommendTitleText.setTextColor(Color.parseColor("#FFFFFF"));
			nightLayout.setBackgroundColor(Color.parseColor("#111111"));
			scrollView.setBackgroundColor(Color.parseColor("#111111"));
			videoView.setBackgroundColor(Color.parseColor("#222222"));
			videoVi.setBackgroundColor(Color.parseColor("#222222"));
		}
	}

	private void setupPlayerAndLists() {
		// The player gets the URL and title from the Intent; its thumbnail is loaded with Glide
		// and stretched to fill.
		player.setUp(videoUrl, videoTitle, Jzvd.SCREEN_NORMAL);

		RequestBuilder<Drawable> requestBuilder = Glide.with(this).asDrawable();
		requestBuilder.load(thumbUrl);
		requestBuilder.into(player.thumbImageView);

		player.thumbImageView.setScaleType(ImageView.ScaleType.FIT_XY);

		// Runs after setUp so that autoPlayOnWifi starts a prepared player.
		checkNetwork();

		playInfoText.setText("播放: " + playCount + "    " + videoAuthor);

		// Both lists sit inside scrollView, so their own vertical scrolling is off and their
		// heights are set in handler and onBottomReached.
		LinearLayoutManager hlm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false) {
			@Override
			public boolean canScrollVertically() {
				return false; // 禁用垂直滚动
			}
		};
		playbackRecycler.setLayoutManager(hlm);

		playbackAdapter = new NewsVideoAdapter(this, playbackVideos, bottomAdList);
		playbackAdapter.setOnVideoItemClickListener(new NewsVideoAdapter.OnVideoItemClickListener() {
			@Override
			public void onVideoItemClick(String s, String s1, String s2, String s3, String s4) {
				// Opens another instance of this activity, passing the tapped video's details
				// under the extra keys initViews reads.
				Intent i = new Intent(VideoPlaybackActivity.this, VideoPlaybackActivity.class);
				i.putExtra("url", s);
				i.putExtra("title", s1);
				i.putExtra("au", s2);
				i.putExtra("playcount", s3);
				i.putExtra("turl", s4);
				startActivity(i);
			}
		});
		playbackRecycler.setAdapter(playbackAdapter);

		LinearLayoutManager gridLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false) {
			@Override
			public boolean canScrollVertically() {
				return false; // 禁用垂直滚动
			}
		};

		recommendRecycler.setLayoutManager(gridLayoutManager);

		recommendAdapter = new PlaybackAdapter(this, recommendVideos);
		recommendAdapter.setClickListener(new PlaybackAdapter.OnVideoClickListener() {
			@Override
			public void onVideoClick(String url, String title, String au, String playcount, String turl) {
				Intent intent = new Intent(VideoPlaybackActivity.this, VideoPlaybackActivity.class);
				intent.putExtra("url", url);
				intent.putExtra("title", title);
				intent.putExtra("au", au);
				intent.putExtra("playcount", playcount);
				intent.putExtra("turl", turl);
				startActivity(intent);
			}
		});
		recommendRecycler.setAdapter(recommendAdapter);

		scrollView.setOnBottomListener(new ScrollBottomScrollView.OnBottomListener() {
			@Override
			public void onBottomReached() {
				// Below 30 items the first bottom reach only sets a 7000 px height, and each later
				// reach loads a page of 10. At 30 or more, the footer says nothing more remains.
				if (recommendVideos.size() < 30) {
					if (firstReachBottom) {
						firstReachBottom = false;

						ViewGroup.LayoutParams layoutParams = recommendRecycler.getLayoutParams();
						layoutParams.height = 7000;
						recommendRecycler.setLayoutParams(layoutParams);
					} else {
						loadRecommendVideos();
					}
				} else {
					loadMoreLayout.setVisibility(View.VISIBLE);
					loadMoreProgress.setVisibility(View.GONE);
					loadMoreText.setText("没有更多了");
				}
			}
		});
	}

	/**
	 * Ad width is the screen width minus 30 dp, and the height is 9/16 of that width: at 1080 px
	 * and density 3, 1080 − 90 = 990 and 990 × 9 / 16 = 556. The static values are written only
	 * when the height is positive.
	 */
	private void calcAdSize() {
		int adWidthDiff = AppUtils.dpToPx(this, 30);
		int adWidth = AppUtils.baseWidth - adWidthDiff;
		int adHeight = adWidth * 9 / 16;
		if(adHeight > 0) {
			AppUtils.videoHeight = adHeight;
			AppUtils.videoWidth = adWidth;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// baseWidth must be set before calcAdSize reads it.
		AppUtils.baseWidth = AppUtils.getScreenWidth(this);
		AppUtils.screenHeight = AppUtils.getScreenHeight(this);

		calcAdSize();

		initViews();

		applyNightMode();

		setupPlayerAndLists();

		// Comes last because the chain it starts posts to handler, which needs the views and
		// adapters set up above.
		updateNetworkState();
	}

	/**
	 * With a connection it shows the content and starts the ad and list chain; without one it
	 * shows the refresh layout. The refresh button calls this method again, which sets its
	 * listener anew each time.
	 */
	private void updateNetworkState() {
		if (AppUtils.isNetworkAvailable(this)) {
			backToTopButton.setVisibility(View.VISIBLE);
			refreshLayout.setVisibility(View.GONE);
			scrollView.setVisibility(View.VISIBLE);
			loadZQAWithCloudControl();
		}else{
			backToTopButton.setVisibility(View.GONE);
			refreshLayout.setVisibility(View.VISIBLE);
			scrollView.setVisibility(View.GONE);
		}

		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateNetworkState();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// releaseAllVideos is a static call and runs only once player has been bound.
		if(player != null) {
			/**
			 * 重置清空所有数据和状态
			 */
			Jzvd.releaseAllVideos();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pauses through Jzvd's static helper and records the pause for onResume.
		Jzvd.goOnPlayOnPause();
		paused = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (paused) {
			Jzvd.goOnPlayOnResume();
			paused = false;
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_video_playback;
	}

	/**
	 * Divides by the display density and rounds half away from zero, e.g. 995 at density 2 gives
	 * 497.5 + 0.5 = 498. Both TT load methods pass AppUtils.videoWidth through it.
	 */
	public int dpToPx(int dp) {
		float density = getResources().getDisplayMetrics().density;
		return (int) (dp / density + (dp >= 0 ? 0.5f : -0.5f));
	}
}
