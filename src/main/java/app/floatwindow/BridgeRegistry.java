package app.floatwindow;

/**
 * Gives the floating window the JsBridge module that started it, so window clicks reach the same
 * JS callback as the BGM events.
 */
public class BridgeRegistry {

    /**
     * Null until the first startFloatWindow call. Every later call replaces it, so events go to
     * the latest module's callback.
     */
    static JsBridge current;

    public static JsBridge getInstance() {
        return current;
    }
}
