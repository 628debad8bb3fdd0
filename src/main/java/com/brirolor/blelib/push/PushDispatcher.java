package com.brirolor.blelib.push;

import android.content.Context;

import callback.PushCallback;

/**
 * Central event dispatcher for push notifications and phone state changes.
 * Routes events to the configured {@link PushCallback} listener.
 * <p>
 * This singleton provides a unified interface for dispatching:
 * <ul>
 *   <li>Phone incoming call events</li>
 *   <li>SMS message events</li>
 *   <li>Application notification events</li>
 * </ul>
 * <pre>{@code
 * // Set listener
 * PushDispatcher.getInstance().setListener(myCallback);
 * }</pre>
 */
public final class PushDispatcher {
    /**
     * The instance is created eagerly when the class loads, so getInstance never returns null and
     * needs no locking.
     */
    private static final PushDispatcher instance = new PushDispatcher();
    /** Callback listener for push events */
    private PushCallback listener;
    /**
     * Private constructor for singleton pattern.
     */
    private PushDispatcher() {
    }
    /**
     * Get the singleton instance of PushDispatcher.
     *
     * @return The singleton instance.
     */
    public static PushDispatcher getInstance() {
        return instance;
    }
    /**
     * Dispatch an application notification event.
     * Routes the event to the listener if set.
     *
     * @param context The Android context.
     * @param packageName The package name of the app.
     * @param type The notification type.
     * @param title The notification title.
     * @param text The notification text.
     */
    public void dispatchAppMessage(Context context, String packageName, AppNotifyType type, String title, String text) {
        // With no listener set, the event is dropped silently and nothing is queued for a later
        // listener.
        if (this.listener != null) {
            this.listener.dispatchAppMessage(context, packageName, type, title, text);
        }
    }
    /**
     * Set the callback listener for push events.
     *
     * @param listener The callback to receive push events.
     */
    public void setListener(PushCallback listener) {
        // Only one listener is held. A later call replaces the earlier one, and passing null turns
        // off all dispatching.
        this.listener = listener;
    }
    /**
     * Dispatch an incoming phone call event.
     * Routes the event to the listener if set.
     *
     * @param handUpNumber Call info passed to the listener.
     * @param phoneNumber The caller's phone number.
     * @param state The call state.
     */
    public void dispatchPhoneIncoming(String handUpNumber, String phoneNumber, int state) {
        // The listener is read once per check, so a listener set while an event is in flight may
        // or may not receive that event.
        if (this.listener != null) {
            this.listener.dispatchPhoneIncoming(handUpNumber, phoneNumber, state);
        }
    }
    /**
     * Dispatch an incoming SMS event.
     * Routes the event to the listener if set.
     *
     * @param sender The sender's phone number.
     * @param time Passed on to the listener.
     * @param content The SMS content.
     */
    public void dispatchSms(String sender, String time, String content) {
        // Sender, time and content are passed on unchanged, and null values are not checked here.
        if (this.listener != null) {
            this.listener.dispatchSms(sender, time, content);
        }
    }
}
