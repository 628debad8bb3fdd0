package com.taobao.weex.bridge;

/**
 * Stand-in for the weex bridge's JSCallback (the weex SDK inside the uni-app host, which no
 * registry serves): a JS function handed to a native module. invokeAndKeepAlive calls it and keeps
 * it for later calls.
 */
public interface JSCallback {
    /**
     * The weex JSCallback also declares invoke(Object); this stub leaves it out.
     */
    void invokeAndKeepAlive(Object data);
}
