/*
 * Checks that a started MsgPushService shows a foreground notification titled with the app's name,
 * and that it listens to BleManager's connection events only from start until it is destroyed.
 */
package com.brirolor.blelib.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;

import com.brirolor.blelib.BleManager;
import com.brirolor.blelib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class MsgPushServiceTest {

    @Test
    public void startedServicePostsForegroundNotificationTitledWithAppName() {
        // create then startCommand runs onCreate and onStartCommand with flags 0 and start id 1.
        ServiceController<MsgPushService> controller = Robolectric.buildService(MsgPushService.class).create().startCommand(0, 1);
        MsgPushService service = controller.get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(service.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        // A destroyed service no longer hears connection events
        assertTrue(BleManager.getInstance().getConnectStateListenerSet().contains(service));
        // destroy runs onDestroy, after which the service must be gone from the listener set.
        controller.destroy();
        assertFalse(BleManager.getInstance().getConnectStateListenerSet().contains(service));
    }
}
