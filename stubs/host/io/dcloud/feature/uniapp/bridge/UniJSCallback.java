package io.dcloud.feature.uniapp.bridge;

/**
 * Stand-in for the uni-app host's UniJSCallback (the DCloud uni-app SDK, which no registry
 * serves): a JS function handed to a native module. invokeAndKeepAlive calls it and keeps it for
 * later calls.
 */
public interface UniJSCallback {
    /**
     * The host's UniJSCallback also declares invoke(Object); this stub leaves it out.
     */
    void invokeAndKeepAlive(Object data);
}
