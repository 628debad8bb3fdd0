/*
 * Bound service that puts the statically held FloatView on screen as an application overlay, lets
 * the user drag it and snaps it to the nearer side edge. onCreate builds the layout params from
 * BridgeRegistry's floatX/floatY, converted from dp, and adds the view, so floatView must be
 * assigned before the service is created. DragTouchListener moves the window and starts the snap
 * animation, whose frames EdgeSnapListener applies to the shared layoutParams. onDestroy removes
 * the view and clears the static reference.
 */
package app.floatwindow;

import android.animation.ValueAnimator;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.tencent.liteav.trtc.R;

public class FloatWindowService extends Service {

    public final IBinder        binder = new LocalBinder();

    /**
     * Static so it can be set before the service exists and read by EdgeSnapListener; onDestroy
     * clears it.
     */
    public static FloatView     floatView;
    public static Context       appContext;
    public WindowManager.LayoutParams layoutParams;
    public WindowManager        windowManager;

    public int                  rawX;
    public int                  rawY;
    public int                  pressX;
    public int                  pressY;

    public int                  screenWidth;
    public int                  lastX;
    public int                  lastY;
    public int                  releaseX;
    public int                  releaseY;

    public int                  viewWidth;
    public boolean              moved;

    public class LocalBinder extends Binder {
    }

    @Override
    public void onCreate() {
        super.onCreate();

        windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        layoutParams  = new WindowManager.LayoutParams();
        layoutParams.type  = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        // Not focusable and not touch-modal, so key input and touches outside the window go to the
        // app below; the no-limits flag lets the window be placed beyond the screen bounds.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                           | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                           | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        // Top-left gravity makes x and y plain offsets from the screen's top-left corner, which
        // the drag and snap math assume.
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        layoutParams.x       = dpToPx(BridgeRegistry.getInstance().floatX);
        layoutParams.y       = dpToPx(BridgeRegistry.getInstance().floatY);
        layoutParams.width   = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height  = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.format  = PixelFormat.TRANSPARENT;
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        if (floatView != null) {
            // Left-edge background
            floatView.setBackgroundResource(R.drawable.txcalling_bg_floatwindow_left);
            windowManager.addView(floatView, layoutParams);
            floatView.setOnTouchListener(new DragTouchListener());
            // WindowClickHandler is a ClickCallback, so this only stores it in the view; its
            // presence is what lets taps be forwarded.
            floatView.setOnClickListener(new WindowClickHandler(this));
        }
    }

    /**
     * Drag touch listener: records the press coordinates on ACTION_DOWN and
     * moves the window with the finger on ACTION_MOVE. On ACTION_MOVE and
     * ACTION_UP a displacement of at least 5px from the press point counts as
     * a drag; on ACTION_UP it starts the edge snapping animation.
     */
    public class DragTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // moved is the return value: once a gesture counts as a drag, returning true
                    // consumes the events so the view's click does not fire.
                    moved = false;
                    lastX = (int) event.getRawX();
                    lastY = (int) event.getRawY();
                    pressX = (int) event.getRawX();
                    pressY = (int) event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    rawX = (int) event.getRawX();
                    rawY = (int) event.getRawY();
                    if (layoutParams != null && floatView != null) {
                        // The window moves by the finger's change since the previous event, and
                        // lastX/lastY are then advanced to the current position.
                        int widgetDeltaX = rawX - lastX;
                        int widgetDeltaY = rawY - lastY;
                        layoutParams.x += widgetDeltaX;
                        layoutParams.y += widgetDeltaY;
                        windowManager.updateViewLayout(floatView, layoutParams);
                    }
                    lastX = rawX;
                    lastY = rawY;
                    // falls through to the release check
                case MotionEvent.ACTION_UP:
                    releaseX = (int) event.getRawX();
                    releaseY = (int) event.getRawY();
                    if (Math.abs(pressX - releaseX) < 5 && Math.abs(pressY - releaseY) < 5) {
                        // Displacement less than 5px, treat as click
                    } else {
                        // Displacement >= 5px, treat as drag
                        moved = true;
                        if (floatView != null && event.getAction() == MotionEvent.ACTION_UP) {
                            viewWidth = floatView.getWidth();
                            // rawX comes from the last ACTION_MOVE, since ACTION_UP does not
                            // update it: for example, on a 1080px screen, 700 > 540 snaps right to
                            // 1080 - viewWidth.
                            if (rawX > screenWidth / 2) {
                                animateWindowX(layoutParams.x, screenWidth - viewWidth, false);
                            } else {
                                animateWindowX(layoutParams.x, 0, true);
                            }
                        }
                    }
                    break;
            }
            return moved;
        }
    }

    public final int dpToPx(final int dp) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowmanager = ((WindowManager) getSystemService(Context.WINDOW_SERVICE));
        windowmanager.getDefaultDisplay().getMetrics(displayMetrics);
        // Uses the 160-dpi baseline with integer division: for example, 480 dpi and 20 dp give 60
        // px.
        return displayMetrics.densityDpi * dp / 160;
    }

    private void animateWindowX(final int startX, final int endX, final boolean snapLeft) {
        // EdgeSnapListener derives each frame from the animation fraction and startX rather than
        // from the animated value.
        final ValueAnimator animator = ValueAnimator.ofFloat(startX, endX).setDuration(300);
        animator.addUpdateListener(new EdgeSnapListener(this, snapLeft, startX));
        animator.start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (floatView != null) {
            windowManager.removeView(floatView);
            floatView = null;
        }
    }
}
