/*
 * Runs the floating window from JsBridge.startFloatWindow to stopFloatWindow under Robolectric at
 * xhdpi. The started-service Intent is taken from the application shadow and used to build
 * FloatWindowService, so the service receives what the bridge put in that Intent. Afterwards the
 * window's state is read from the service's layoutParams and screenWidth fields and from the
 * static FloatWindowService.floatView. The main looper is idled after each step that can post
 * work, so the printed positions show the result of that step.
 */
package examples;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import app.floatwindow.BgmEventForwarder;
import app.floatwindow.FloatView;
import app.floatwindow.FloatWindowService;
import app.floatwindow.JsBridge;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/**
 * The floating call window as the JS layer drives it: the uni-app host (played here) hands
 * JsBridge an Activity and a JS callback that prints what it gets; Android (Robolectric) runs
 * FloatWindowService. The window is dragged across the middle of the screen, released, tapped,
 * the BGM events are fired, and the window is stopped.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class FloatWindowExample {

    /**
     * Sends one event straight to the view rather than through a window. The event's down time and
     * event time are both now, and its meta state is 0. The event is recycled right after
     * dispatch, so it must not be kept.
     */
    private static void touch(FloatView view, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        JsBridge bridge = new JsBridge();
        bridge.mUniSDKInstance = () -> activity;
        // The arguments are in dp. At xhdpi one dp is two pixels, so (20, 100) dp would be (40,
        // 200) px.
        bridge.startFloatWindow(20, 100, data -> System.out.println("JS callback <- " + data));

        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        System.out.println("started service: " + started.getComponent().getClassName());
        // Delivers the Intent with flags 0 and start id 1, as one start would.
        ServiceController<FloatWindowService> controller =
                Robolectric.buildService(FloatWindowService.class, started).create().startCommand(0, 1);
        FloatWindowService service = controller.get();
        // Runs the work the service posted on creation, so the view has its size before getWidth
        // and getHeight are read.
        shadowOf(getMainLooper()).idle();
        FloatView view = FloatWindowService.floatView;
        System.out.println("screen " + service.screenWidth + " px wide (xhdpi), window " + view.getWidth() + "x"
                + view.getHeight() + " px at (" + service.layoutParams.x + ", " + service.layoutParams.y
                + ") px for (20, 100) dp; video view attached: " + (view.videoContainer.getChildAt(0) == view.contentView));

        // The drag starts 10 px inside the window's top-left corner. It ends 60 px right of the
        // screen's middle; on a 720 px wide screen, for example, toX is 420.
        int x = service.layoutParams.x + 10;
        int y = service.layoutParams.y + 10;
        int toX = service.screenWidth / 2 + 60;
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_MOVE, x + 100, y + 30);
        // The second move ends right of the middle, which is what the printed line compares.
        touch(view, MotionEvent.ACTION_MOVE, toX, y + 40);
        System.out.println("dragged to (" + service.layoutParams.x + ", " + service.layoutParams.y
                + "), finger at x " + toX + ", right of the middle " + service.screenWidth / 2);
        touch(view, MotionEvent.ACTION_UP, toX, y + 40);
        // Moves the clock 500 ms ahead, so delayed work posted on release runs before the snapped
        // position is read.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        System.out.println("released: snapped to (" + service.layoutParams.x + ", " + service.layoutParams.y
                + "), the right edge is at x " + (service.screenWidth - view.getWidth()));

        // Recomputed because the window moved, so the tap lands inside it again.
        x = service.layoutParams.x + 10;
        y = service.layoutParams.y + 10;
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        // Moves only 3 px across and 2 px down before release. The printed line expects the window
        // to stay where it was.
        touch(view, MotionEvent.ACTION_UP, x + 3, y + 2);
        shadowOf(getMainLooper()).idle();
        System.out.println("tapped (moved 3 px): still at (" + service.layoutParams.x + ", " + service.layoutParams.y + ")");

        // Fires start, progress 1500 of 180000, and completion, in that order, on a forwarder
        // built on the same bridge.
        BgmEventForwarder bgm = new BgmEventForwarder(bridge);
        bgm.onBGMStart(0);
        bgm.onBGMProgress(1500, 180000);
        bgm.onBGMComplete(0);

        bridge.stopFloatWindow();
        // stopService is only recorded here. controller.destroy drives the service's onDestroy,
        // after which the view's parent and the static floatView are printed.
        Intent stopped = shadowOf(activity.getApplication()).getNextStoppedService();
        System.out.println("stopped service: " + stopped.getComponent().getClassName());
        controller.destroy();
        System.out.println("window removed: " + (view.getParent() == null) + ", floatView " + FloatWindowService.floatView);
    }
}
