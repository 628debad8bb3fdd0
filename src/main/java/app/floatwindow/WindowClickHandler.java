/*
 * Marker ClickCallback; the window argument is accepted but not kept.
 */
package app.floatwindow;

public class WindowClickHandler implements FloatView.ClickCallback {
    public  WindowClickHandler(final FloatWindowService window) {}
}
