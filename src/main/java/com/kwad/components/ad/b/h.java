/*
 * Component contract for reward video ads: loading them for a scene through a
 * RewardVideoAdListener, wrapping AdTemplate lists as KsRewardVideoAd objects, and signalling
 * reward verification.
 */
package com.kwad.components.ad.b;

import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsRewardVideoAd;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.core.response.model.AdInfo;
import com.kwad.sdk.core.response.model.AdTemplate;
import com.kwad.sdk.components.b_2;

import java.util.List;

public interface h extends b_2 {

    public List<KsRewardVideoAd> c(List<AdTemplate> templateList);

    public void notifyRewardVerify();

    public void loadRewardVideoAd(KsScene scene, KsLoadManager.RewardVideoAdListener listener);


    /**
     * Nested contract mapping an AdTemplate to its KsRewardVideoAd and reading an AdInfo back from
     * that ad.
     */
    public static interface a_2 {
        KsRewardVideoAd a(AdTemplate adTemplate);

        void a(KsRewardVideoAd ksRewardVideoAd, int value);

        boolean a(KsRewardVideoAd ksRewardVideoAd);

        AdInfo b(KsRewardVideoAd ksRewardVideoAd);

    }

    a_2 V();
}
