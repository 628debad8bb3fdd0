package io.dcloud.feature.uniapp.common;

import android.content.Context;

/**
 * Stand-in for the uni-app host's UniModule (the DCloud uni-app SDK, which no registry serves):
 * the base class of a native module that the JS layer calls. The host sets mUniSDKInstance, the
 * page instance that gives the module its Context; a test or example hands it in.
 */
public class UniModule {

    /**
     * A one-method interface here; the host types this field with its SDK instance class.
     */
    public Instance mUniSDKInstance;

    public interface Instance {
        Context getContext();
    }
}
