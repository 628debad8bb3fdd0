/*
 * Drives a floating window through JsBridge and FloatWindowService under Robolectric at xhdpi,
 * where one dp is two pixels. Each test begins in start(): the bridge starts the service, the test
 * builds and creates that service from the recorded start intent, and the main looper is idled so
 * that posted work runs. Gestures go straight to the FloatView, and the looper is advanced so that
 * snap animations finish. Results are read from the service's layout params, from the window
 * manager's shadow views and from the events the bridge callback collected.
 */
package app.floatwindow;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Resources;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class FloatWindowTest {

    /**
     * Every event the bridge passes to the callback given in startFloatWindow lands here, in
     * order, and the tests compare the list as a whole.
     */
    private final List<Object> js = new ArrayList<>();
    private Activity activity;
    private JsBridge bridge;
    private ServiceController<FloatWindowService> controller;
    private FloatWindowService service;
    private FloatView view;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        bridge = new JsBridge();
        // The bridge gets its activity from this lambda.
        bridge.mUniSDKInstance = () -> activity;
        bridge.startFloatWindow(20, 100, js::add);
        // Under Robolectric, startFloatWindow only records a start intent. The service is built
        // from that intent and created here, so start and stop are checked against the same
        // instance.
        controller = Robolectric.buildService(FloatWindowService.class,
                shadowOf(activity.getApplication()).getNextStartedService()).create();
        service = controller.get();
        // The view is read from a static field that the service fills, and destroy clears it, as
        // the first test checks.
        view = FloatWindowService.floatView;
        // Idling runs the layout and attach work posted during create before any assertion.
        shadowOf(getMainLooper()).idle();
    }

    private List<View> windowViews() {
        return ((ShadowWindowManagerImpl) Shadow.extract(service.windowManager)).getViews();
    }

    /**
     * Sends a down, one move and an up with the same timestamp, then runs 500 ms of the main
     * looper so that the snap which follows the up has finished.
     */
    private void gesture(int x, int y, int toX, int toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, toX, toY, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void startShowsTheVideoAtTheDpPositionAndStopRemovesTheWindow() {
        // 20 and 100 dp at xhdpi are 40 and 200 pixels.
        assertTrue(windowViews().contains(view));
        assertEquals(40, service.layoutParams.x);
        assertEquals(200, service.layoutParams.y);
        assertSame(view.contentView, view.videoContainer.getChildAt(0));
        assertSame(activity.getApplicationContext(), FloatWindowService.appContext);

        // Stopping only records the stop, so destroy must still be driven before the view leaves
        // the window manager.
        bridge.stopFloatWindow();
        assertEquals(FloatWindowService.class.getName(),
                shadowOf(activity.getApplication()).getNextStoppedService().getComponent().getClassName());
        controller.destroy();
        assertFalse(windowViews().contains(view));
        assertNull(FloatWindowService.floatView);
    }

    @Test
    public void tapUnder5pxReportsClickAndDoesNotMove() {
        // A move of 4 pixels on each axis stays under the 5-pixel threshold. The window still
        // follows the finger to x 44, it is not marked moved, and exactly one Click is reported.
        gesture(50, 210, 54, 214);
        assertFalse(service.moved);
        assertEquals(44, service.layoutParams.x);
        assertEquals(List.of(Map.of("type", "Click")), js);

        // A 5-pixel move counts as a drag: the window snaps to the left edge and no second click
        // is sent.
        gesture(50, 210, 55, 210);
        assertTrue(service.moved);
        assertEquals(0, service.layoutParams.x);
        assertEquals(1, js.size());
    }

    @Test
    public void dragSnapsToTheEdgeNearerTheFingerAndKeepsYOnScreen() {
        // The x of the right edge leaves the whole view on screen.
        int right = service.screenWidth - view.getWidth();
        // Ending 10 pixels right of the middle snaps the window to the right edge, while y follows
        // the finger: 200 + 40 = 240.
        gesture(50, 210, service.screenWidth / 2 + 10, 250);
        assertEquals(right, service.layoutParams.x);
        assertEquals(240, service.layoutParams.y);
        gesture(right + 10, 250, service.screenWidth / 2 - 10, 260);
        assertEquals(0, service.layoutParams.x);

        Resources res = activity.getResources();
        int statusBar = res.getDimensionPixelSize(res.getIdentifier("status_bar_height", "dimen", "android"));
        // Dragging far past the bottom clamps y to the display height less the view and the status
        // bar; dragging far past the top clamps it to 0.
        gesture(10, 250, 30, 5000);
        assertEquals(service.windowManager.getDefaultDisplay().getHeight() - view.getHeight() - statusBar,
                service.layoutParams.y);
        gesture(30, 300, 10, -5000);
        assertEquals(0, service.layoutParams.y);
    }

    @Test
    public void heldWindowStaysUnderTheFingerAndSnapsFromWhereItIs() {
        long t = SystemClock.uptimeMillis();
        // With no up yet, the window follows the finger to 40 + 100 = 140, and waiting 500 ms
        // starts no snap.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 210, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 300, 210, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(140, service.layoutParams.x);
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 300, 210, 0));
        assertEquals(140, service.layoutParams.x); // the snap's first frame: from the window, not the finger
        // Once the snap has run, the window rests at the left edge.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0, service.layoutParams.x);
    }

    @Test
    public void bgmEventsReachTheCallbackThatStartedTheWindow() {
        // A forwarder built on the shared registry delivers to the callback of the window started
        // in start(), and progress values arrive as longs.
        BgmEventForwarder bgm = new BgmEventForwarder(BridgeRegistry.getInstance());
        bgm.onBGMStart(0);
        bgm.onBGMProgress(1500, 180000);
        bgm.onBGMComplete(-1);
        assertEquals(List.of(Map.of("type", "onBGMStart", "code", 0),
                Map.of("type", "onBGMProgress", "progressMS", 1500L, "durationMS", 180000L),
                Map.of("type", "onBGMComplete", "code", -1)), js);
    }

    @Test
    public void contentSetLateIsAttachedByTheRetries() {
        // Content is attached before any exists. The view is set 600 ms later, and within the next
        // 2000 ms a retry puts it in the container.
        FloatView late = new FloatView(activity);
        late.attachContent();
        View video = new View(activity);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        late.contentView = video;
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertSame(video, late.videoContainer.getChildAt(0));
    }
}
