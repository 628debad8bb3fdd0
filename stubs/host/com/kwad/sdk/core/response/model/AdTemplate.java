package com.kwad.sdk.core.response.model;

/**
 * Stand-in for the ad SDK's AdTemplate (the Kuaishou ad SDK, not rebuilt): only named by the
 * interface com.kwad.components.ad.b.h.
 */
public class AdTemplate {
}
