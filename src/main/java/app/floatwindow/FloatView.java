/*
 * Floating-window view that hosts an externally supplied contentView inside its inflated video
 * container and reports taps to the script layer. A main-looper handler retries attaching the
 * content in 300 ms steps, and both message kinds share one retryCount. A plain View click
 * listener forwards a Click event through BridgeRegistry, but only once a ClickCallback has been
 * stored.
 */
package app.floatwindow;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONObject;
import com.tencent.liteav.trtc.R;

public class FloatView extends RelativeLayout {

    /**
     * Shared by message kinds 1 and 2, and reset to 0 after each attach attempt made from the
     * handler.
     */
    public int retryCount                        = 0;
    public static final int     STATE_IDLE       = 0;
    public    RelativeLayout    videoContainer;

    public View                 contentView;

    public ClickCallback        clickCallback;

    // Retries attaching contentView while it is not yet set
    public final Handler retryHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Kind 1 reschedules itself while retryCount <= 3 and kind 2 while retryCount < 3,
                // so starting from 0 they attach after four and three extra delays respectively.
                case 1:
                    if (retryCount <= 3) {
                        sendEmptyMessageDelayed(1, 300);
                        retryCount++;
                        return;
                    }
                    break;
                case 2:
                    if (retryCount < 3) {
                        sendEmptyMessageDelayed(2, 300);
                        retryCount++;
                        return;
                    }
                    break;
            }
            // A switch on a constant always lands in default, so every message that is not
            // rescheduled reaches attachContent.
            switch (STATE_IDLE) {
                default:
                    attachContent();
                    retryCount = 0;
                    return;
            }
        }
    };

    public interface ClickCallback {
    }

    public FloatView(Context context) {
        super(context);
        initView(context);
    }

    public final void attachContent() {
        final View view = contentView;
        // With no content yet, this posts a kind-2 retry, so the handler keeps polling until
        // contentView is set.
        if (view == null) {
            retryHandler.sendEmptyMessageDelayed(2, 300);
            return;
        }
        // A view can have only one parent, so it is detached from any previous container before
        // being added here.
        if (view.getParent() != null) {
            ViewGroup viewGroup = (ViewGroup) view.getParent();
            viewGroup.removeView(view);
        }
        videoContainer.removeAllViews();
        videoContainer.setVisibility(View.VISIBLE);
        videoContainer.addView(view);
    }

    public final void initView(final Context context) {
        LayoutInflater.from(context).inflate(R.layout.txcalling_floatwindow_layout, this);
        videoContainer  = findViewById(R.id.rl_video_view);
        // This is View's own click listener; the ClickCallback overload below only stores the
        // callback whose presence gates forwarding.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickCallback != null) {
                    WindowClickHandler clickHandler = (WindowClickHandler) clickCallback;
                    if (BridgeRegistry.getInstance().callback != null) {
                        JSONObject params = new JSONObject();
                        params.put("type", "Click");
                        BridgeRegistry.getInstance().callback.invokeAndKeepAlive(params);
                    }
                }
            }
        });
    }

    public String  getCurrentUser() {
        // Always returns null.
        return null;
    }

    public void setOnClickListener(ClickCallback clickCallback) {
        this.clickCallback = clickCallback;
    }

}
