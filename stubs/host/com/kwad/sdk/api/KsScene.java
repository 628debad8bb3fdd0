package com.kwad.sdk.api;

/**
 * Stand-in for the ad SDK's KsScene (the Kuaishou ad SDK, not rebuilt): only named by the
 * interfaces com.kwad.components.ad.b.g and h.
 */
public interface KsScene {
}
