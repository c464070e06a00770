/*
 * Wraps a GDT NativeUnifiedADData so the SDK's feed-list layer can bind, inspect and control the
 * ad's media. Both bindMediaView overloads lead to renderMediaView, which builds a VideoOption and
 * attaches the ad's MediaView inside the caller's container. The overload without a config takes
 * the video config from the ad response's request. Size, status and playback calls go straight to
 * the wrapped ad, and two flags record binding and video exposure.
 */
package com.garralia.sdk.gdt.feed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.garralia.sdk.ad.model.AdResponse;
import com.garralia.sdk.log.Logger;
import com.garralia.sdk.interfaces.STTVideoConfig;
import com.garralia.sdk.interfaces.exception.STTException;
import com.garralia.sdk.interfaces.feedlist.STTMediaAdView;
import com.garralia.sdk.interfaces.feedlist.STTNativeAdMediaListener;
import com.garralia.sdk.interfaces.feedlist.STTNativeMediaAdDataAdapter;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.constants.AdPatternType;
import com.evvitor.R;

public class GdtNativeMediaAdDataAdapter extends STTNativeMediaAdDataAdapter {


	private NativeUnifiedADData nativeAd;
	private AdResponse adData;

	public GdtNativeMediaAdDataAdapter(NativeUnifiedADData nativeAd, AdResponse adData) {
		this.nativeAd = nativeAd;
		this.adData = adData;
	}

	/**
	 * Both flags start false and only ever become true: mediaBound in renderMediaView, and
	 * videoExposed after the exposure report is forwarded.
	 */
	private boolean videoExposed = false, mediaBound = false;

	protected void renderMediaView(STTMediaAdView mediaContainer, STTNativeAdMediaListener adEvent, STTVideoConfig cfg) {
		// Set before any null check, so isBindMediaView reports true after a bind call even when
		// the container is null and nothing gets attached.
		this.mediaBound = true;
		VideoOption.Builder builder = new VideoOption.Builder();

		builder.setAutoPlayMuted(cfg.isAutoPlayMuted());
		builder.setAutoPlayPolicy(cfg.getAutoPlayPolicy());
		// An action of 1 in the response detail forces the detail page on. Any other action, or an
		// STTException while reading it, falls back to the config's setting.
		try {
			int ctAction = adData.type.getDetail().action;
			Logger.debug("GDTNMDIADTAIM", "action = " + ctAction);
			if (ctAction == 1) {
				builder.setEnableDetailPage(true);
			} else {
				builder.setEnableDetailPage(cfg.isEnableDetailPage());
			}
		} catch (STTException e) {
			e.printStackTrace();
			builder.setEnableDetailPage(cfg.isEnableDetailPage());
		}
		// User control is switched off whatever the config says.
		builder.setEnableUserControl(false);
		builder.setNeedCoverImage(cfg.isNeedCoverImage());
		builder.setNeedProgressBar(cfg.isNeedProgressBar());
		VideoOption option = builder.build();

		// With a null container the option is still built, but nothing is bound.
		if (mediaContainer != null) {

			int id = R.id.stt_jhsdk_feedlist_gdt_media_view;
			MediaView mediaView = mediaContainer.findViewById(id);

			// A MediaView already in the container under this id is reused, so rebinding the same
			// container does not inflate a second copy.
			if (mediaView == null) {
				// No media view in the container yet: inflate the default layout into it
				LayoutInflater inflater = (LayoutInflater) mediaContainer.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Inflating with the container as root attaches the layout and returns the
				// container itself, so the lookup below searches the whole container for the new
				// MediaView.
				View adMediaViewContainer = inflater.inflate(R.layout.sttsdk_flgdtnativemv, mediaContainer);

				MediaView actAdLayout = adMediaViewContainer.findViewById(id);

				// Each bind wraps the caller's listener in a new MediaListenerAdapter.
				nativeAd.bindMediaView(actAdLayout, option, new MediaListenerAdapter(adEvent));
			} else {
				nativeAd.bindMediaView(mediaView, option, new MediaListenerAdapter(adEvent));
			}
		}
	}

	@Override
	public void bindMediaView(STTMediaAdView mediaContainer, STTVideoConfig cfg, STTNativeAdMediaListener adEvent) {
		this.renderMediaView(mediaContainer, adEvent, cfg);
	}

	@Override
	public int getAppStatus() {
		return nativeAd.getAppStatus();
	}

	@Override
	public int getMediaHeight() {
		return nativeAd.getPictureHeight();
	}

	@Override
	public int getMediaWidth() {
		return nativeAd.getPictureWidth();
	}

	@Override
	public int getVideoCurrentPosition() {
		return nativeAd.getVideoCurrentPosition();
	}

	@Override
	public int getVideoDuration() {
		return nativeAd.getVideoDuration();
	}

	@Override
	public boolean isBindMediaView() {
		return this.mediaBound;
	}

	@Override
	public boolean isVideoAd() {
		return nativeAd.getAdPatternType() == AdPatternType.NATIVE_VIDEO;
	}

	@Override
	public boolean isVideoAdExposured() {
		return videoExposed;
	}

	@Override
	public void onVideoAdExposured(View adView) {
		// The exposure is reported to the GDT ad first, and the flag is set only after that call
		// returns.
		nativeAd.onVideoADExposured(adView);
		videoExposed = true;
	}

	@Override
	public void pauseVideo() {
		nativeAd.pauseVideo();
	}

	@Override
	public void resumeVideo() {
		nativeAd.resumeVideo();
	}

	@Override
	public void setVideoMute(boolean mute) {
		nativeAd.setVideoMute(mute);
	}

	@Override
	public void startVideo() {
		nativeAd.startVideo();
	}

	@Override
	public void stopVideo() {
		nativeAd.stopVideo();
	}

	@Override
	public void bindMediaView(STTMediaAdView mediaContainer, STTNativeAdMediaListener adEvent) {
		this.renderMediaView(mediaContainer, adEvent, adData.request.videoConfig);
	}
}
