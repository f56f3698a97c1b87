/*
 * Hosts a JavaScript-enabled WebView that shows an ad's HTML and exchanges events with it through
 * a bridge named "native". The page's calls arrive on WebView threads; they update playState (-1
 * not ready, 0 ready, 1 playing) and are posted to the main looper before reaching the
 * NativeItemActionListener. play runs the page's PLAY() function only once the page has reported
 * it can play. Optionally, height follows width through a fixed width-to-height ratio.
 */
package com.cysarel.nativead;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.cysarel.NativeItemActionListener;
import com.cysarel.util.LogUtils;

public class NativeAdExpressView extends FrameLayout {

    private NativeItemActionListener itemActionListener;
    private WebView webView;
    /**
     * Changed by the bridge and by play: nativeCanPlay sets it to 0, nativeLoadFail to -1 and play
     * to 1.
     */
    private int playState = -1;
    private float widthHeightRatio;
    private Handler handler;

    public NativeAdExpressView(Context context) {
        this(context, null);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public NativeAdExpressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Bound to the main looper so that listener callbacks, which start on WebView bridge
        // threads, run on the UI thread.
        this.handler = new Handler(Looper.getMainLooper());
        this.webView = new WebView(context);
        this.webView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(this.webView);
        this.webView.getSettings().setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Lets the page start media without a user tap, so PLAY() can start video on its own.
            this.webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        addBridge(new JavascriptBridge());
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning true stops every navigation attempt, so links in the ad never replace
                // the page inside the view.
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The same before Android 7.0, which calls only this form.
                return true;
            }
        });
    }


    /**
     * 通知广告条可以播放
     */
    private void notifyCanPlay() {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                if (itemActionListener == null) {
                    // Unlike the click notifications, a missing listener here is logged as an
                    // error.
                    LogUtils.error("internal error, do not setting an available item action listener");
                    return;
                }
                itemActionListener.onCanPlay();
            }
        });
    }

    /**
     * 通知广告条视频被点击
     */
    private void notifyVideoClick() {
        // Like notifyCanPlay, this and the button and cover handlers below skip a click that comes
        // before a listener is set.
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                if (itemActionListener != null)
                    itemActionListener.onVideoClick(webView);
            }
        });
    }

    /**
     * 通知广告条按钮被点击
     */
    private void notifyButtonClick() {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                if (itemActionListener != null)
                    itemActionListener.onButtonClick(webView);
            }
        });
    }

    /**
     * 通知广告条封面被点击
     */
    private void notifyCoverClick() {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                if (itemActionListener != null)
                    itemActionListener.onCoverClick(webView);
            }
        });
    }

    private class JavascriptBridge {
        @JavascriptInterface
        public void nativeButtonClick() {
            notifyButtonClick();
        }

        @JavascriptInterface
        public void nativeCanPlay() {
            // Marks the page ready before notifying, so canPlay is already true when onCanPlay
            // runs.
            playState = 0;
            notifyCanPlay();
        }

        @JavascriptInterface
        public void nativeCoverImageDidClick() {
            notifyCoverClick();
        }

        @JavascriptInterface
        public void nativeLoadFail() {
            // Returns the view to not-ready, so play only logs an error until the page reports it
            // can play again.
            playState = -1;
            LogUtils.error("nativeLoadFail: " );
        }

        @JavascriptInterface
        public void nativeVideoDidClick() {
            notifyVideoClick();
        }
    }

    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    public void addBridge(Object bridge) {
        // The page reaches the bridge methods through this name, for example
        // native.nativeCanPlay().
        this.webView.addJavascriptInterface(bridge, "native");
    }

    /**
     * 是否可以开始播放
     * false，没收到播放通知直接调用的话会无效
     *
     * @return true 可以播放
     */
    public boolean canPlay() {
        return playState == 0;
    }

    /**
     * 通过数据填充至控件
     *
     * @param html html
     */
    public void loadData(String html) {
        // An empty base URL is passed, and there is no history URL.
        this.webView.loadDataWithBaseURL("", html, "text/html", "utf-8", null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A ratio below 0.001, including the default 0, leaves measuring to FrameLayout. Otherwise
        // height is width divided by the ratio and made exact; for example width 1080 and ratio
        // 1.5 give height 720.
        if (widthHeightRatio - 0.001 < 0.000) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = (int) (width / widthHeightRatio);
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    /**
     * 播放视频，如果当前无法播放则打出一个错误日志
     */
    public void play() {
        if (canPlay()) {
            playWithoutCheck();
            // Set after the call, so a second play logs an error instead of calling PLAY() again
            // until nativeCanPlay resets the state.
            playState = 1;
        } else {
            LogUtils.error("ad was not prepared." );
        }
    }

    /**
     * 播放视频，如果当前无法播放则无效
     */
    public void playWithoutCheck() {
        // Runs the page's PLAY() function without checking playState.
        this.webView.loadUrl("javascript:PLAY()");
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
    }

    /**
     * 广告活动的监听
     *
     * @param listener 监听器
     */
    public void setNativeItemActionListener(NativeItemActionListener listener) {
        this.itemActionListener = listener;
    }

    /**
     * 设置广告条的宽高比，宽高比等于 宽除以高
     *
     * @param ratio 比例
     */
    public void setWidthHeightRatio(float ratio) {
        this.widthHeightRatio = ratio;
        // Measurement depends on the ratio, so a new layout pass is requested.
        requestLayout();
    }
}
