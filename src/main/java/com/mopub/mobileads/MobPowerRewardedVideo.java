/*
 * Adapts a MobPower rewarded video ad to MoPub's custom rewarded video contract.
 * checkAndInitializeSdk reads app and ad unit identifiers from the server extras. It initializes
 * the MobPower SDK unless stored GDPR consent is denied, and records the outcome in isInitialized.
 * loadWithSdkInitialized relies on that flag and the stored adunitId. The instance registers
 * itself as the VideoAd listener, so MobPower's load, error, click, start, complete and close
 * callbacks are forwarded to MoPubRewardedVideoManager, each keyed by this class and adunitId.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.adxcorp.gdpr.ADXGDPR;
import com.mobpower.core.api.AdError;
import com.mobpower.core.api.SDK;
import com.mobpower.video.api.VideoAd;
import com.mobpower.video.api.VideoAdListener;
import com.mobpower.video.api.VideoAdResult;
import com.mobpower.video.api.VideoConfig;
import com.mopub.common.LifecycleListener;
import com.mopub.common.MoPubReward;

import java.util.Map;

/**
 * Loads a MobPower rewarded video within the MoPub SDK through a "CustomEventRewardedVideo".
 */

public class MobPowerRewardedVideo extends CustomEventRewardedVideo implements VideoAdListener {
    private static final String ADUNIT_ID = "adunit_id";
    private static final String APP_ID = "app_id";
    private static final String APP_KEY = "app_key";

    private VideoAd videoAd;

    private String appId;
    private String appKey;
    private String adunitId;
    /**
     * Package-visible flag rewritten on each checkAndInitializeSdk call; it stays false when
     * extras are missing or consent is denied, which makes the next load report a configuration
     * error.
     */
    boolean isInitialized = false;

    private boolean extrasAreValid(Map<String, String> serverExtras) {
        return (serverExtras != null
                && serverExtras.containsKey(APP_ID)
                && serverExtras.containsKey(APP_KEY)
                && serverExtras.containsKey(ADUNIT_ID));
    }

    @Override
    protected boolean checkAndInitializeSdk(@NonNull Activity launcherActivity, @NonNull Map<String, Object> localExtras, @NonNull Map<String, String> serverExtras) throws Exception {
        // All three keys must be present, but their values are not checked for null or emptiness.
        if (extrasAreValid(serverExtras)) {
            appId = serverExtras.get(APP_ID);
            appKey = serverExtras.get(APP_KEY);
            adunitId = serverExtras.get(ADUNIT_ID);

            // Without GDPR consent the SDK is not initialized
            if (ADXGDPR.getResultGDPR(launcherActivity) == ADXGDPR.ADXConsentState.ADXConsentStateDenied.ordinal()) {
                // Consent denial only skips SDK init; the ids above are still stored so failure
                // callbacks can name the ad unit.
                isInitialized = false;
            } else {
                SDK.setUploadDataLevel(launcherActivity, 1);
                SDK.SPEED_INIT = true;
                SDK.init(launcherActivity, appId, appKey);

                isInitialized = true;
            }

        } else {
            isInitialized = false;
        }

        return isInitialized;
    }

    @Override
    protected void loadWithSdkInitialized(@NonNull Activity launcherActivity, @NonNull Map<String, Object> localExtras, @NonNull Map<String, String> serverExtras) throws Exception {
        // A new VideoAd replaces any previous one on every load, so hasVideoAvailable and
        // showVideo only see the latest request.
        if (isInitialized) {
            videoAd = new VideoAd(launcherActivity, adunitId);
            videoAd.setListener(this);

            VideoConfig config = new VideoConfig();
            config.setSilent(true);
            config.setmOrientation(0);
            config.setShowMode(0);

            videoAd.setConfig(config);

            videoAd.loadAd();
        } else {
            // Reported at once without contacting MobPower; adunitId is still null here if the
            // extras lacked the keys.
            MoPubRewardedVideoManager.onRewardedVideoLoadFailure(
                    MobPowerRewardedVideo.class, adunitId, MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
        }
    }

    @Override
    protected void onInvalidate() {
    }

    @Override
    public void onVideoPause() {
    }

    @Override
    public void onVideoResume() {
    }

    @Override
    public void installedCallback() {
    }

    @Override
    public void onADS2SCallback(boolean offerwall) {
    }

    @Override
    protected boolean hasVideoAvailable() {
        return videoAd != null
                && videoAd.isVideoAdReady();
    }

    @Override
    protected void showVideo() {
        // Readiness is checked again at show time; a missing or not-ready ad is reported as a
        // playback error rather than thrown.
        if (videoAd != null && videoAd.isVideoAdReady()) {
            videoAd.playVideoAd();
        } else {
            MoPubRewardedVideoManager.onRewardedVideoPlaybackError(
                    MobPowerRewardedVideo.class, adunitId, MoPubErrorCode.VIDEO_CACHE_ERROR);
        }
    }

    @NonNull
    @Override
    protected String getAdNetworkId() {
        return adunitId;
    }

    @Override
    public void onAdError(AdError adError) {
        // Every MobPower error is reported as NO_FILL, whatever its cause.
        MoPubRewardedVideoManager.onRewardedVideoLoadFailure(
                MobPowerRewardedVideo.class, adunitId, MoPubErrorCode.NO_FILL);
    }

    @Override
    public void onAdLoaded() {
        MoPubRewardedVideoManager.onRewardedVideoLoadSuccess(MobPowerRewardedVideo.class, adunitId);
    }

    @Nullable
    @Override
    protected LifecycleListener getLifecycleListener() {
        return null;
    }

    @Override
    public void onAdClicked() {
        MoPubRewardedVideoManager.onRewardedVideoClicked(MobPowerRewardedVideo.class, adunitId);
    }

    @Override
    public void onAdClose(VideoAdResult videoAdResult) {
        MoPubRewardedVideoManager.onRewardedVideoClosed(MobPowerRewardedVideo.class, adunitId);
    }

    @Override
    public void onAdVideoStart() {
        MoPubRewardedVideoManager.onRewardedVideoStarted(MobPowerRewardedVideo.class, adunitId);
    }

    @Override
    public void onAdVideoComplete() {
        // Completion is the one callback that grants a reward, with an empty label and a zero
        // amount.
        MoPubRewardedVideoManager.onRewardedVideoCompleted(MobPowerRewardedVideo.class, adunitId, MoPubReward.success("", 0));
    }
}
