package com.kwad.sdk.api;

/**
 * Stand-in for the ad SDK's KsRewardVideoAd (the Kuaishou ad SDK, not rebuilt): only named by the
 * interface com.kwad.components.ad.b.h.
 */
public interface KsRewardVideoAd {
}
