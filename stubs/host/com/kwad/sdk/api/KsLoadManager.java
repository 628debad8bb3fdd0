package com.kwad.sdk.api;

/**
 * Stand-in for the ad SDK's KsLoadManager (the Kuaishou ad SDK, not rebuilt): only named by the
 * interfaces com.kwad.components.ad.b.g and h, with the two listener types they take.
 */
public interface KsLoadManager {

    interface NativeAdListener {
    }

    interface RewardVideoAdListener {
    }
}
