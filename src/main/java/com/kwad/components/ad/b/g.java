/*
 * Component contract for loading native ads for a scene through a NativeAdListener.
 */
package com.kwad.components.ad.b;

import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.components.b_2;

public interface g extends b_2 {
    void loadNativeAd(KsScene scene, final KsLoadManager.NativeAdListener listener);
}
