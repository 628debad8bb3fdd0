package com.kwad.sdk.components;

/**
 * Stand-in for the ad SDK's component base interface b_2 (the Kuaishou ad SDK, not rebuilt):
 * extended by the interfaces com.kwad.components.ad.b.g and h.
 */
public interface b_2 {
}
