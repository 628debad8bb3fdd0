package app.floatwindow;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import com.taobao.weex.bridge.JSCallback;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.common.UniModule;

/**
 * The uni-app module that the JS layer calls to open and close the floating call window.
 * It holds the JS callback that window clicks (FloatView) and BGM events (BgmEventForwarder) are
 * reported to, and the window's start position in dp (FloatWindowService).
 */
public class JsBridge extends UniModule {

    /**
     * Replaced on every startFloatWindow call. Only the callback from the latest call stays
     * reachable.
     */
    public JSCallback callback;
    public int        floatX;
    public int        floatY;

    /**
     * Opens the floating window at (x, y) dp. The latest caller becomes the module that
     * BridgeRegistry returns, so its callback receives every later event.
     */
    @UniJSMethod(uiThread = true)
    public void startFloatWindow(int x, int y, JSCallback callback) {
        Context context = mUniSDKInstance.getContext();
        this.callback = callback;
        this.floatX = x;
        this.floatY = y;
        // Registered before the window is built, so the window never finds an earlier module
        // through BridgeRegistry.
        BridgeRegistry.current = this;
        FloatView floatView = new FloatView(context);
        // The call's video view (the TRTC renderer) is not rebuilt: a plain black view stands for it.
        View videoView = new View(context);
        videoView.setBackgroundColor(Color.BLACK);
        floatView.contentView = videoView;
        floatView.attachContent();
        // startService only queues the start, so the service's static inputs must be set before
        // it.
        FloatWindowService.floatView = floatView;
        FloatWindowService.appContext = context.getApplicationContext();
        context.startService(new Intent(context, FloatWindowService.class));
    }

    /**
     * Closes the floating window: the service removes it when it is destroyed.
     */
    @UniJSMethod(uiThread = true)
    public void stopFloatWindow() {
        Context context = mUniSDKInstance.getContext();
        // Stopping a service that is not running is a no-op on Android.
        context.stopService(new Intent(context, FloatWindowService.class));
    }
}
