package com.brirolor.blelib.push;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.brirolor.blelib.BleManager;
import com.brirolor.blelib.util.NotificationMsgUtil;

import callback.PushCallback;
import ble.helper.LhzhLogger;
import system.PhoneListener;

/**
 * Singleton monitor for phone call events.
 * <p>
 * This class manages:
 * <ul>
 *   <li>Phone event monitoring via BroadcastReceiver</li>
 *   <li>Phone state listening via TelephonyManager</li>
 *   <li>Notification access settings navigation</li>
 * </ul>
 * <p>
 * Events are dispatched to the configured {@link PushCallback} listener.
 * <pre>{@code
 * // Register monitor
 * PhoneStateMonitor.getInstance().register(context);
 *
 * // Set listener
 * PhoneStateMonitor.getInstance().setListener(myCallback);
 * }</pre>
 */
public final class PhoneStateMonitor {
    /**
     * The instance is created eagerly, and its PhoneListener and dispatcher live for the whole
     * process.
     */
    private static final PhoneStateMonitor instance = new PhoneStateMonitor();
    /** Context used for system services */
    private Context context;
    /** Event dispatcher for routing to listener */
    private final PushDispatcher dispatcher = PushDispatcher.getInstance();
    /** Receiver for broadcast-based phone events */
    private PhoneStateReceiver phoneStateReceiver = null;
    /** Listener for telephony state changes */
    private PhoneListener phoneListener = new PhoneListener();

    /**
     * Private constructor for singleton pattern.
     */
    private PhoneStateMonitor() {
    }

    /**
     * Get the singleton instance of PhoneStateMonitor.
     *
     * @return The singleton instance.
     */
    public static PhoneStateMonitor getInstance() {
        return instance;
    }

    /**
     * Open the notification settings page.
     * Navigates to the system settings for notification access
     * so the app can read notifications.
     *
     * @param context The Android context.
     */
    public void openNotificationSettings(Context context) {
        NotificationMsgUtil.goToSettingNotificationAccess(context);
    }

    /**
     * Set the callback listener for push events.
     *
     * @param listener The callback to receive push events.
     */
    public void setListener(PushCallback listener) {
        // This replaces the listener for all dispatchers, not just for phone events.
        dispatcher.setListener(listener);
    }

    /**
     * Register the phone state listener.
     * Starts listening for phone call state changes.
     */
    public void registerPhoneStateListener() {
        LhzhLogger.debug("registerPhoneStateReceiver()");
        // Requires register to have run first. With a null context this throws
        // NullPointerException, and the exception is not caught here.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        tm.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * Register the phone state receiver and listeners.
     * <p>
     * Performs the following:
     * <ul>
     *   <li>Registers the BroadcastReceiver for phone events</li>
     *   <li>Registers the PhoneListener if permission granted</li>
     * </ul>
     *
     * @param context The Android context.
     */
    public void register(Context context) {
        // The context is kept for later telephony calls and for unregister.
        this.context = context;
        try {
            // On a repeat call the existing receiver is unregistered first, so it is never
            // registered twice.
            if (this.phoneStateReceiver == null) {
                this.phoneStateReceiver = new PhoneStateReceiver();
            } else {
                this.unregister(context);
            }
            context.registerReceiver(this.phoneStateReceiver, PhoneStateReceiver.getIntentFilter());
            // The permission is checked on the BleManager context, not on the context passed in.
            // Without the permission only the broadcast receiver is active.
            int state = BleManager.getInstance().getContext().checkSelfPermission("android.permission.READ_PHONE_STATE");
            if (state == PackageManager.PERMISSION_GRANTED) {
                registerPhoneStateListener();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unregister the phone state listener.
     * Stops listening for phone call state changes.
     */
    public void unregisterPhoneStateListener() {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // LISTEN_NONE stops all callbacks to this listener. Calling this when nothing is
            // registered has no effect.
            tm.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unregister the phone state receiver and listeners.
     *
     * @param context The Android context.
     */
    public void unregister(Context context) {
        // This requires register to have run at least once. The receiver object is kept
        // afterwards, so a later register reuses it.
        if (this.context != null && this.phoneStateReceiver != null) {
            try {
                // The receiver is unregistered from the passed context, which should be the one
                // used in register.
                context.unregisterReceiver(this.phoneStateReceiver);
                // If unregistering the receiver throws, the telephony listener stays registered.
                unregisterPhoneStateListener();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
