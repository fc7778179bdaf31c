/*
 * Wraps the MetaAdApi ad SDK in a lazily created singleton that can also show ads on a timer. init
 * starts the SDK and reads the placement ids and timer settings through MetaDataUtils. Once the
 * SDK reports success, the Controller handler counts in-game seconds and shows the configured ad
 * type when the count reaches mTimerAdDelay. The show methods report to an OnAdShowResult and call
 * startAutoPlay on close or failure, which restarts the countdown. When Logger.isDEBUG() is true,
 * they fire the result callbacks at once and never contact the SDK.
 */
package com.belvalor.sdk;

import android.app.Application;
import android.os.Handler;
import android.os.Message;

import com.meta.android.mpg.cm.MetaAdApi;
import com.meta.android.mpg.cm.api.IAdCallback;
import com.meta.android.mpg.cm.api.InitCallback;
import com.belvalor.sdk.utils.MetaDataUtils;

public class AdManager {
    private static AdManager instance;
    public static final int TYPE_FULLSCREEN = 1;
    public static final int TYPE_INTER = 2;
    public static final int TYPE_REWARDED = 0;

    private AdManager() {
    }

    /**
     * Creates the instance on the first call, which also builds mHandler; later calls return the
     * same object.
     */
    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    private int POS_ID_FULLSCREEN;
    private int POS_ID_REWARD;
    private int POS_ID_INTER;
    /**
     * init overwrites this with the configured value after it starts the SDK, so an init callback
     * delivered before that assignment sees this default. Controller compares it against
     * one-second ticks.
     */
    private int mTimerAdDelay = 180_000;
    private int mTimerAdType;// 广告类型 0：激励 1：全屏 2插屏



    public void init(Application application, String appKey) {

        MetaAdApi.get().init(application, appKey, new InitCallback() {
            @Override
            public void onInitSuccess() {
                Logger.log("onInitSuccess");
                // A delay of zero or less leaves the timer off. Ads then appear only through
                // explicit show calls.
                if(mTimerAdDelay <= 0) return;
                startAutoPlay();
            }

            @Override
            public void onInitFailed(int code, String msg) {
                Logger.log(String.format("onInitFailed: code: %1d,  msg: %2s", code, msg));
            }
        });

        // The show methods read these placement ids, so any ad shown before init uses 0.
        POS_ID_REWARD = MetaDataUtils.getRewardPosId(application);
        POS_ID_FULLSCREEN = MetaDataUtils.getFullscreenPosId(application);
        POS_ID_INTER = MetaDataUtils.getInterPosId(application);
        mTimerAdDelay = MetaDataUtils.getTimerAdDelay(application);
        mTimerAdType = MetaDataUtils.getTimerAdType(application);
        Logger.log("POS_ID_REWARD=" + POS_ID_REWARD);
        Logger.log("POS_ID_FULLSCREEN=" + POS_ID_FULLSCREEN);
        Logger.log("POS_ID_INTER=" + POS_ID_INTER);
        Logger.log("mTimerAdDelay=" + mTimerAdDelay);
        Logger.log("mTimerAdType=" + mTimerAdType);

    }

    /**
     * Restarts the countdown from zero. The ad callbacks call it after each close or failure, so
     * timed ads are spaced by a full period.
     */
    public void startAutoPlay(){
        Logger.log("startAutoPlay");
        mHandler.sendShowMessage();
    }

    
    
    
    /**
     * The no-argument Handler constructor binds to the looper of the thread that creates
     * AdManager. It throws if that thread has no looper, so getInstance must first run on a looper
     * thread such as the main thread.
     */
    private class Controller extends Handler {
        private int currentIndex = 0;
        public void sendShowMessage(){
            if(mTimerAdDelay == 0) return;
            currentIndex = 0;
            // Drops any pending tick so that repeated calls do not run parallel countdowns. It
            // clears every message on this handler.
            mHandler.removeCallbacksAndMessages(null);
            sendEmptyMessageDelayed(0,1000);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Outside the game, it keeps polling each second without counting, so only in-game
            // seconds count toward the delay.
            if(!ActivityManager.getInstance().getIsInGame()){
                sendEmptyMessageDelayed(0,1000);
                return;
            }
            // For example, with mTimerAdDelay = 180 the ad shows on the 180th in-game tick, about
            // three minutes in. No further tick is posted after that, so the timer stays idle
            // until an ad callback calls startAutoPlay.
            currentIndex ++ ;
            if(currentIndex < mTimerAdDelay){
                sendEmptyMessageDelayed(0,1000);
                return;
            }
            switch (mTimerAdType){
                case TYPE_INTER:
                    showInterAd();
                    break;
                case TYPE_REWARDED:
                    showRewardedAd();
                    break;
                case TYPE_FULLSCREEN:
                    showFullScreenAd();
                    break;
                // An unknown type shows nothing and also stops ticking, so no later timed ad runs
                // unless startAutoPlay is called again.
                default:
                    break;
            }
        }
    }

    public Controller mHandler = new Controller();

    /**
     * onAdReward sets this flag and the no-argument onAdClose reads it. It is reset at each
     * rewarded show and shared by all of them.
     */
    boolean isRewarded = false;

    public void showRewardedAd(OnAdShowResult result) {

        Logger.log("MetaAdApi showRewardedAd");
        // The debug path calls started, rewarded, closed and success in that order, synchronously.
        // It does not call startAutoPlay.
        if (Logger.isDEBUG()) {
            result.onAdsStarted();
            result.onAdsRewarded();
            result.onAdsClosed();
            result.onSuccess();
            return;
        }
        isRewarded = false;
        MetaAdApi.get().showVideoAd(POS_ID_REWARD, new IAdCallback.IVideoIAdCallback() {
            @Override
            public void onAdShow() {
                Logger.log("onAdShow");
                result.onAdsStarted();
            }

            @Override
            public void onAdReward() {
                Logger.log("onAdReward： ");
                result.onAdsRewarded();
                isRewarded = true;
            }

            @Override
            public void onAdShowFailed(int errorCode, String errorMsg) {
                Logger.log("onAdShowFailed： " + errorMsg);
                // Restarts the timer before it notifies the caller. The caller gets both
                // onAdsFailed and onFailed.
                startAutoPlay();
                result.onAdsFailed();
                result.onFailed();
            }

            @Override
            public void onAdClick() {
                Logger.log("onAdClick： ");
            }

            @Override
            public void onAdClose() {
                Logger.log("onAdClose： ");
                // onSuccess fires only if a reward arrived before the close, and it runs before
                // onAdsClosed, which always fires.
                startAutoPlay();
                if(isRewarded){
                    result.onSuccess();
                }
                result.onAdsClosed();
            }

            @Override
            public void onAdClickSkip() {
                Logger.log("onAdClickSkip： ");
            }

            @Override
            public void onAdClose(Boolean isCompletePlay) {
                Logger.log("onAdClose2： ");
            }

        });
    }

    public void showRewardedAd() {

        showRewardedAd(new OnAdShowResult() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailed() {

            }
        });

    }

    public void showRewardedAd(int type) {
        showRewardedAd(new OnAdShowResult() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailed() {

            }
        });
    }

    public void showInterAd() {
        Logger.log("MetaAdApi showInterVideo");
        showInterAd(new OnAdShowResult() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailed() {

            }
        });
    }
    
    public void showFullScreenAd() {
        showFullScreenAdWithResult(new OnAdShowResult() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailed() {

            }
        });

    }
    
    /**
     * The fullscreen placement uses the video API. Its debug path skips onSuccess, unlike the
     * rewarded path.
     */
    public void showFullScreenAdWithResult(OnAdShowResult result) {
        Logger.log("MetaAdApi showFullScreenVideo");
        if (Logger.isDEBUG()) {
            result.onAdsStarted();
            result.onAdsRewarded();
            result.onAdsClosed();
            return;
        }
        MetaAdApi.get().showVideoAd(POS_ID_FULLSCREEN, new IAdCallback.IVideoIAdCallback() {
            @Override
            public void onAdShow() {
                Logger.log("MetaAdApi onAdShow ");
            }

            // In this path only onFailed or onSuccess reach the caller; onAdsStarted and
            // onAdsClosed are never called.
            @Override
            public void onAdReward() {
            }

            @Override
            public void onAdShowFailed(int errorCode, String errorMsg) {
                Logger.log("MetaAdApi onAdShowFailed " + errorCode + "  " + errorMsg);
                result.onFailed();
                startAutoPlay();
            }

            @Override
            public void onAdClick() {
            }

            @Override
            public void onAdClickSkip() {
            }

            @Override
            public void onAdClose() {
            }

            // Completion comes from the Boolean overload here, while the no-argument onAdClose
            // does nothing. This is the reverse of the rewarded path.
            @Override
            public void onAdClose(Boolean isCompletePlay) {
                result.onSuccess();
                startAutoPlay();
            }
        });

    }

    /**
     * Interstitials go through showInterstitialAd with a plain IAdCallback. Success is reported on
     * close, before the timer restarts.
     */
    public void showInterAd(OnAdShowResult result) {
        Logger.log("MetaAdApi showInterVideo");
        if (Logger.isDEBUG()) {
            result.onAdsStarted();
            result.onAdsRewarded();
            result.onAdsClosed();
            return;
        }
        MetaAdApi.get().showInterstitialAd(POS_ID_INTER, new IAdCallback() {
            @Override
            public void onAdShow() {
                Logger.log("MetaAdApi onAdShow ");
            }

            @Override
            public void onAdClose() {
                result.onSuccess();
                startAutoPlay();
            }

            @Override
            public void onAdShowFailed(int errorCode, String errorMsg) {
                Logger.log("MetaAdApi onAdShowFailed " + errorCode + "  " + errorMsg);
                result.onFailed();
                startAutoPlay();
            }

            @Override
            public void onAdClick() {
            }

        });

    }

}
