/*
 * Wraps one ad's data and presenter and links them to a view: renderAdView either loads the ad's
 * HTML into a NativeAdExpressView or lets the NativeAdRender fill an ordinary view and wires its
 * click listeners. Clicks from either kind of view end in one of three handlers, which report
 * tracking URLs and then open a landing page, an app market or download, or the shared CysaRel
 * playable ad, and finally tell the NativeEventListener. notifyImpressed and notifyDisappear,
 * called by the host as the view enters or leaves the screen, start or pause video and report the
 * impression once. destroy releases the presenter at most once.
 */
package com.cysarel.nativead;

import android.content.Context;
import android.media.MediaPlayer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;
import android.widget.VideoView;

import com.cysarel.NativeItemActionListener;
import com.cysarel.CysaRel;
import com.cysarel.model.AdData;
import com.cysarel.presenter.NativeAdLandingPageActivity;
import com.cysarel.util.AppUtils;
import com.cysarel.util.ViewUtils;

import java.lang.ref.WeakReference;

/**
 * 原生广告的对外类
 */

public class NativeAd {

    /**
     * Supplies every URL, tracking list, HTML page and ratio that the handlers below read.
     */
    private AdData adData;
    private NativeAdPresenter adPresenter;
    private NativeItemActionListener itemActionListener;
    private NativeEventListener eventListener;
    /**
     * Weak, so the ad does not keep a bound express view alive; it holds null until renderAdView
     * receives a NativeAdExpressView.
     */
    private WeakReference<NativeAdExpressView> expressViewRef;
    private NativeAdRender viewRender;
    /**
     * Muted by default and kept in 0..1 by setVolume; the prepared listener applies it to the
     * video.
     */
    private float volume = 0.0f;
    private CysaRel cysaRel;

    /**
     * Set once the first impression is reported, so notifyImpressed reports it only once.
     */
    private boolean impressed;
    /**
     * Set when native video finishes and also right after express playback starts; notifyImpressed
     * uses it to avoid playing again.
     */
    private boolean videoCompleted;
    /**
     * Set by destroy; once true, impressions are neither reported nor passed to the listener.
     */
    private boolean destroyed;

    public NativeAd(AdData adData, NativeAdPresenter presenter) {
        this.adData = adData;
        this.adPresenter = presenter;
        this.viewRender = new NativeAdRender(null);
        this.expressViewRef = new WeakReference<>(null);
        this.cysaRel = CysaRel.getInstance();
        // Receives callbacks from the express view; video and button clicks use the view held in
        // expressViewRef, while cover clicks use the view that is passed in.
        this.itemActionListener = new NativeItemActionListener() {
            /**
             * 广告可以播放
             */
            @Override
            public void onCanPlay() {
            }

            /**
             * 点击到了视频
             */
            @Override
            public void onVideoClick(View webView) {
                NativeAd.this.openLandingPage(expressViewRef.get());
            }

            /**
             * 点击到了 行动按钮
             */
            @Override
            public void onButtonClick(View webView) {
                NativeAd.this.handleButtonClick(expressViewRef.get());
            }

            /**
             * 点击到了 原生广告时可用的封面图
             */
            @Override
            public void onCoverClick(View webView) {
                NativeAd.this.handleCoverClick(webView);
            }
        };
    }

    /**
     * Starts as the constructor above, so express views bound from an ad built this way get the
     * same click callbacks, then takes the render given.
     */
    public NativeAd(AdData adData, NativeAdRender render, NativeAdPresenter presenter) {
        this(adData, presenter);
        this.adData = adData;
        this.adPresenter = presenter;
        // A null render is replaced by a default NativeAdRender with no binder, and an error is
        // logged.
        if (render != null) {
            this.viewRender = render;
        } else {
            this.viewRender = new NativeAdRender(null);
            Log.e("NativeAd", "native ads need to set up NativeAdRender to render the ad content.");
        }
        this.expressViewRef = new WeakReference<>(null);
        this.cysaRel = CysaRel.getInstance();
    }

    private MediaPlayer.OnPreparedListener createPreparedListener() {
        return new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Applied when the media is prepared, so a volume set before playback still takes
                // effect; both channels get the same level.
                mp.setVolume(NativeAd.this.volume, NativeAd.this.volume);
            }
        };
    }

    private void openStoreOrDownload(Context context) {
        boolean canOpen;
        // A direct download opens the app or its download URL and reports download tracking on
        // success; the market route reports nothing extra. If either fails, the user sees a toast.
        if (adData.isDirectDownload()) {
            canOpen = AppUtils.open(context, adData.getPackageName(), adData.getDownloadUrl());
            if (canOpen) {
                com.cysarel.tracking.TrackingReporter.report(context, adData.getDownloadTrackingUrls(), null);
                return;
            }
            Toast.makeText(context, "Download app failed", Toast.LENGTH_SHORT).show();
        } else {
            canOpen = AppUtils.open(context, adData.getMarketUrl(), adData.getPackageName());
            if (canOpen) {
                return;
            }
            Toast.makeText(context, "Open App Market failed", Toast.LENGTH_SHORT).show();
        }
    }

    private void openLandingPage(View webView) {
        // Click tracking is reported before navigating, then a landing page is used when the ad
        // has one, and the store or download route is used when it does not.
        com.cysarel.tracking.TrackingReporter.report(webView.getContext(), adData.getClickTrackingUrls(), null);
        if (TextUtils.isEmpty(adData.getLandingPageUrl())) {
            openStoreOrDownload(webView.getContext());
        } else {
            NativeAdLandingPageActivity.start(webView.getContext(), adData.getLandingPageUrl(), adData.getPlacementId());
        }
        if (eventListener != null) {
            eventListener.onAdClicked(webView);
        }
    }

    private void bindClickListeners(View view, final View.OnClickListener clickListener, final View.OnClickListener videoClickListener) {
        // A VideoView gets a touch listener that fires on ACTION_UP and returns false, so the
        // touch still reaches the video's own handling. Other views are made clickable.
        if (view instanceof VideoView) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        videoClickListener.onClick(view);
                    }
                    return false;
                }
            });
        } else {
            view.setClickable(true);
            view.setOnClickListener(clickListener);
        }
        // Recurses so that every descendant gets a listener; a ViewGroup gets its own click
        // listener and its children get theirs as well.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                bindClickListeners(group.getChildAt(i), clickListener, videoClickListener);
            }
        }
    }

    private MediaPlayer.OnCompletionListener createCompletionListener() {
        return new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The next notifyImpressed shows the main image instead of restarting the video.
                videoCompleted = true;
            }
        };
    }

    private void handleButtonClick(View webView) {
        // Button tracking is reported first. A ready playable ad for this placement is shown with
        // no loading listener; otherwise the store or download route is used.
        com.cysarel.tracking.TrackingReporter.report(webView.getContext(), adData.getButtonClickTrackingUrls(), null);
        if (this.cysaRel.canPresentAd(adData.getPlacementId())) {
            this.cysaRel.presentPlayableAD(adData.getPlacementId(), null);
        } else {
            openStoreOrDownload(webView.getContext());
        }
        if (eventListener != null) {
            eventListener.onAdClicked(webView);
        }
    }

    private void handleCoverClick(View webView) {
        // Cover clicks report general click tracking but always go to the store or download, never
        // to the landing page.
        com.cysarel.tracking.TrackingReporter.report(webView.getContext(), adData.getClickTrackingUrls(), null);
        openStoreOrDownload(webView.getContext());
        if (eventListener != null) {
            eventListener.onAdClicked(webView);
        }
    }

    /**
     * 创建原生广告视图对象
     *
     * @param context 上下文
     * @return 视图对象
     */
    public View createAdView(@NonNull Context context, @Nullable ViewGroup parent) {
        return this.viewRender.createAdView(context, parent);
    }

    /**
     * 销毁原生广告
     */
    public void destroy() {
        // Makes repeated calls harmless, so the presenter is released only once.
        if (destroyed) {
            return;
        }
        this.adPresenter.release();
        this.destroyed = true;
    }

    /**
     * 获取 广告视图的 ViewHolder
     */
    public ViewBinder.NativeViewHolder getNativeViewHolder(View adView) {
        return this.viewRender.getNativeViewHolder(adView);
    }

    /**
     * 获取 该广告的宽高比
     */
    public double getRatios() {
        return this.adData.getRatio();
    }


    /**
     * 当广告控件消失时，通知停止视频播放
     */
    public void notifyDisappear(View view) {
        ViewBinder.NativeViewHolder holder = this.viewRender.getNativeViewHolder(view);
        if (holder != null) {
            if (holder.videoView != null) {
                // Only a video that is playing and can be paused is hidden and swapped for the
                // main image; otherwise nothing changes.
                if (holder.videoView.isPlaying() && holder.videoView.canPause()) {
                    ViewUtils.setVisibility(holder.videoView, View.GONE);
                    holder.videoView.pause();
                    ViewUtils.setVisibility(holder.mainImageView, View.VISIBLE);
                }
            }
        }
    }

    /**
     * 当广告控件展示时，通知计费并处理展示
     */
    public void notifyImpressed(View view) {
        // Express views play only once JavaScript has reported that playback is possible.
        // videoCompleted is set straight after play, so later impressions do not call play again.
        NativeAdExpressView playableAdView = this.expressViewRef.get();
        if (playableAdView != null) {
            if (playableAdView.canPlay()) {
                if (!this.videoCompleted) {
                    playableAdView.play();
                    this.videoCompleted = true;
                }
            }
        }

        // Native video is handled only when the holder has a VideoView and the ad has a video URL.
        final ViewBinder.NativeViewHolder holder = this.viewRender.getNativeViewHolder(view);
        if (holder != null) {
            if (holder.videoView != null) {
                if (!TextUtils.isEmpty(adData.getVideoUrl())) {
                    if (this.videoCompleted) {
                        ViewUtils.setVisibility(holder.videoView, View.GONE);
                        ViewUtils.setVisibility(holder.mainImageView, View.VISIBLE);
                    } else {
                        // A video that is already playing is left alone. Otherwise the video is
                        // shown and started, its listeners are attached and the cover image is
                        // hidden.
                        if (!holder.videoView.isPlaying()) {
                            ViewUtils.setVisibility(holder.videoView, View.VISIBLE);
                            holder.videoView.start();
                            holder.videoView.setOnPreparedListener(createPreparedListener());
                            holder.videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                                @Override
                                public boolean onError(MediaPlayer mp, int what, int extra) {
                                    // On error the main image is shown again and the listener is
                                    // removed. Returning true marks the error as handled, so
                                    // MediaPlayer does not then call the completion listener.
                                    ViewUtils.setVisibility(holder.videoView, View.GONE);
                                    ViewUtils.setVisibility(holder.mainImageView, View.VISIBLE);
                                    holder.videoView.setOnErrorListener(null);
                                    return true;
                                }
                            });

                            holder.videoView.setOnCompletionListener(createCompletionListener());

                            ViewUtils.setVisibility(holder.mainImageView, View.GONE);
                        }
                    }
                }
            }
        }

        // The impression goes to the listener and the tracking URLs are reported at most once, and
        // never after destroy; the flag is set before the report is sent.
        if (!this.impressed) {
            if (!this.destroyed) {
                if (eventListener != null) {
                    eventListener.onAdImpressed(view);
                }
                this.impressed = true;
                com.cysarel.tracking.TrackingReporter.report(view.getContext(), this.adData.getImpressionTrackingUrls(), null);
            }
        }
    }

    /**
     * 填充原生广告内容
     *
     * @param view 视图对象
     */
    public void renderAdView(View view) {
        // The presenter is bound first, for both kinds of view.
        this.adPresenter.bindView(view);
        if (view instanceof NativeAdExpressView) {
            final NativeAdExpressView expressView = (NativeAdExpressView) view;
            // Replaces any earlier express view, so click callbacks and notifyImpressed act on the
            // most recent one.
            this.expressViewRef = new WeakReference<>(expressView);
            expressView.setWidthHeightRatio(adData.getRatio().floatValue());
            expressView.loadData(adData.getHtml());
            expressView.setNativeItemActionListener(this.itemActionListener);
        } else {
            // The render fills the view and returns its action button, or null if there is none.
            final Button actionButton = this.viewRender.render(view, adData);
            bindClickListeners(view, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleCoverClick(v);
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openLandingPage(v);
                }
            });
            if (actionButton != null) {
                // Set after the recursive binding, so it replaces the cover-click listener that
                // bindClickListeners gave the button.
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleButtonClick(v);
                    }
                });
            }
        }
    }

    /**
     * 设置广告事件监听
     *
     * @param listener 监听器
     */
    public void setNativeEventListener(NativeEventListener listener) {
        this.eventListener = listener;
    }

    /**
     * 设置视频 音量，取值范围 0 到 1
     */
    public void setVolume(float volume) {
        // Clamps to 0..1; for example -0.2 is stored as 0 and 1.5 as 1.
        if (volume < 0) {
            this.volume = 0.0f;
            return;
        }
        if (volume > 1) {
            this.volume = 1.0f;
        } else {
            this.volume = volume;
        }
    }


}
