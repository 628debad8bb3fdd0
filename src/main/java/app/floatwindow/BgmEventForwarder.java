/*
 * Turns background-music playback notifications from TRTCCloud into JSON events for the script
 * layer. Each of the three callbacks builds an object whose "type" field names the event and whose
 * other fields carry its numbers. It then hands the object to whatever callback the bridge module
 * currently holds, and sends nothing while that callback is null.
 */
package app.floatwindow;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.trtc.TRTCCloud;

/**
 * BGM event forwarder.
 * Forwards TRTCCloud BGMNotify callbacks (start/complete/progress) to the JS layer.
 */
public class BgmEventForwarder implements TRTCCloud.BGMNotify {

    /**
     * The module's callback is read on every event rather than cached, so a callback installed on
     * the module after construction is still picked up.
     */
    public final JsBridge module;

    public BgmEventForwarder(JsBridge module) {
        this.module = module;
    }

    @Override
    public void onBGMStart(int errCode) {
        JSONObject params = new JSONObject();
        try {
            params.put("type", "onBGMStart");
            params.put("code", errCode);
            JSCallback callback = module.callback;
            if (callback != null) {
                // invokeAndKeepAlive leaves the callback usable, so later BGM events reuse the
                // same callback.
                callback.invokeAndKeepAlive(params);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBGMComplete(int errCode) {
        JSONObject params = new JSONObject();
        try {
            params.put("type", "onBGMComplete");
            params.put("code", errCode);
            JSCallback callback = module.callback;
            if (callback != null) {
                callback.invokeAndKeepAlive(params);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBGMProgress(long progress, long duration) {
        JSONObject params = new JSONObject();
        try {
            params.put("type", "onBGMProgress");
            params.put("progressMS", progress);
            params.put("durationMS", duration);
            JSCallback callback = module.callback;
            if (callback != null) {
                callback.invokeAndKeepAlive(params);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
