package com.cysarel;

import android.content.Context;

import com.cysarel.model.AdRequest;

import org.json.JSONObject;

/**
 * 全屏广告
 */
public class PlayableInterstitial {

    /**
     * Eagerly created singleton; cysaRel stays null until init runs, so every other method
     * throws NullPointerException if called first.
     */
    private static PlayableInterstitial instance = new PlayableInterstitial();
    private static CysaRel cysaRel;

    private PlayableInterstitial() {
    }

    public static PlayableInterstitial getInstance() {
        return instance;
    }

    /**
     * Each call re-initialises the shared CysaRel and returns the same instance.
     */
    public static PlayableInterstitial init(Context context, String appKey) {
        cysaRel = CysaRel.init(context, appKey);
        return instance;
    }

    /**
     * 表示视频层是否加载完毕
     *
     * @param key  placement key
     * @return true 表示加载完毕，可以展示
     */
    public boolean canPresentAd(String key) {
        return cysaRel.canPresentAd(key);
    }

    /**
     * 展示广告
     */
    public void presentPlayableAd(String placementKey, PlayLoadingListener playLoadingListener) {
        cysaRel.presentPlayableAD(placementKey, playLoadingListener);
    }

    /**
     * 请求广告
     *
     * @param key  placement key
     * @param listener 预加载状态listener
     */
    public void requestCysaRel(String key, PlayPreloadingListener listener) {
        // The user id is the fixed string "user", and the request is always marked as an
        // interstitial.
        cysaRel.requestAd(key, listener, "user", AdRequest.AdType.INTERSTITIAL);
    }

    /**
     * 请求广告
     *
     * @param rewardJson 广告
     * @param listener 预加载状态listener
     */
    public void requestCysaRel(JSONObject rewardJson, PlayPreloadingListener listener) {
        cysaRel.requestCysaRel(rewardJson, listener);
    }


    /**
     * 设置是否自动加载
     *
     * @param autoload if true, will load advertisement automatically
     */
    public void setAutoload(boolean autoload) {
        cysaRel.setAutoloadEnabled(autoload);
    }

    /**
     * 设置渠道号
     *
     * @param channelId 渠道号
     */
    public void setChannelId(String channelId) {
        cysaRel.setChannelId(channelId);
    }
}
