/*
 * Per-frame updater for the floating window's edge-snap animation. On each frame it recomputes the
 * window's x from the animation fraction, clamps y to the visible area and pushes the layout to
 * the window manager. It writes directly into the service's shared layoutParams and viewWidth. It
 * does nothing while the params or the static float view are null.
 */
package app.floatwindow;

import android.animation.ValueAnimator;
import android.content.res.Resources;

/**
 * Drag edge snap animator listener.
 * Moves the window's x toward the chosen screen edge on each animation frame
 * and keeps its y within the screen, below the status bar height limit.
 */
public class EdgeSnapListener implements ValueAnimator.AnimatorUpdateListener {

    public final FloatWindowService service;
    public final boolean snapLeft;
    public final int startX;

    public EdgeSnapListener(FloatWindowService service, boolean snapLeft, int startX) {
        this.service = service;
        this.snapLeft = snapLeft;
        this.startX = startX;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        if (service.layoutParams != null && FloatWindowService.floatView != null) {
            service.viewWidth = FloatWindowService.floatView.getWidth();
            if (snapLeft) {
                // A left snap scales startX down to 0: for example, startX 200 gives 100 at
                // fraction 0.5 and 0 at fraction 1.
                service.layoutParams.x = (int) (startX * (1 - animation
                        .getAnimatedFraction()));
            } else {
                // A right snap slides from startX to screenWidth - viewWidth: for example, width
                // 1080, startX 600 and a 200px view end at x 880.
                float value = (service.screenWidth - startX
                        - service.viewWidth)
                        * animation.getAnimatedFraction();
                service.layoutParams.x = (int) (startX + value);
            }
            if (service.layoutParams != null) {
                int viewHeight = FloatWindowService.floatView.getHeight();
                int displayHeight = service.windowManager.getDefaultDisplay().getHeight();
                final Resources res = FloatWindowService.appContext.getResources();
                int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
                int statusBarHeight = res.getDimensionPixelSize(resourceId);
                // y is clamped between 0 and the display height minus the view and status-bar
                // heights, so the window cannot end up partly off the bottom of the screen.
                if (service.layoutParams.y < 0) {
                    service.layoutParams.y = 0;
                } else if (service.layoutParams.y > displayHeight - viewHeight - statusBarHeight) {
                    service.layoutParams.y = displayHeight - viewHeight - statusBarHeight;
                }
            }
            service.windowManager.updateViewLayout(FloatWindowService.floatView, service.layoutParams);
        }
    }
}
