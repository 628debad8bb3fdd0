/*
 * Checks helper classes one at a time under Robolectric: text encoding in StringUtils, byte and
 * hex conversions in HexUtils, typed and object storage in PrefsUtils, the device and notify
 * caches, and the permission check in SystemUtils. Most tests read results back through the same
 * helpers that wrote them, so each assertion is either a round trip or a fixed expected string.
 * Preferences live in the Robolectric application.
 */
package ble.helper;

import static android.Manifest.permission.BLUETOOTH_CONNECT;
import static android.Manifest.permission.BLUETOOTH_SCAN;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.util.Base64;

import com.brirolor.blelib.BleManager;
import com.brirolor.blelib.bean.DeviceBean;
import com.brirolor.blelib.bean.NotifyBean;
import com.brirolor.blelib.bean.WatchFaceBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import prefs.DeviceCache;
import prefs.NotifyCache;
import system.SystemUtils;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void encodedInfoHidesBase64SignsAndDecodesBack() {
        // ">>>" and "???" encode to "Pj4+" and "Pz8/", 74 bytes end in one "=" and wrap the line.
        String text = ">>>???x 表盘" + "0123456789".repeat(6);
        // The 74 bytes are eight ASCII characters, two three-byte characters and 60 digits.
        byte[] bytes = text.getBytes(UTF_8);
        String encoded = StringUtils.encodeInfo(text);
        assertFalse(encoded.contains("+") || encoded.contains("/") || encoded.contains("="));
        // decodeInfo gives back the standard Base64 text, not the original string. It matches the
        // wrapped DEFAULT encoding with only its outer whitespace trimmed, so the inner line break
        // comes back too. decodeBytes goes on to the raw bytes.
        assertEquals(Base64.encodeToString(bytes, Base64.DEFAULT).trim(), StringUtils.decodeInfo(encoded));
        assertArrayEquals(bytes, StringUtils.decodeBytes(encoded));
    }

    @Test
    public void hexConversions() {
        // Big-endian, each byte unsigned.
        assertEquals(0x0102, HexUtils.bytesToInt((byte) 1, (byte) 2));
        assertEquals(0xFF, HexUtils.bytesToInt((byte) 0xFF));
        assertEquals(0x00FF0180, HexUtils.bytesToInt((byte) 0, (byte) 0xFF, (byte) 1, (byte) 0x80));
        // Four bytes fill the whole int, so a leading 0xFF makes it negative: 0xFFFFFFFE is -2.
        assertEquals(-2, HexUtils.bytesToInt((byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFE));

        byte[] bytes = {(byte) 0xAB, 0x0A, 0x00, (byte) 0xFF};
        // Surrounding spaces are ignored and both letter cases parse, while an empty string gives
        // null rather than an empty array.
        assertArrayEquals(bytes, HexUtils.hexToBytes(" ab0A00ff "));
        assertNull(HexUtils.hexToBytes(""));
        assertEquals("ab0a00ff", HexUtils.toHexString(bytes));
        // The same bytes print in lowercase from toHexString and formatHex(false) but in uppercase
        // from bytesToHexString(false). formatHex gives null for an empty array.
        assertEquals("AB0A00FF", HexUtils.bytesToHexString(bytes, false));
        assertEquals("ab 0a 00 ff", HexUtils.toSpacedHex(bytes));
        assertEquals("ab0a00ff", HexUtils.formatHex(bytes, false));
        assertNull(HexUtils.formatHex(new byte[0], false));
        assertEquals("AB:0A:00:FF", HexUtils.toColonHex(bytes));
    }

    @Test
    public void prefsKeepTypedValuesAndObjects() {
        Application context = RuntimeEnvironment.getApplication();
        // Each supported type is written, then read back with a default of the same type: int,
        // String, float, long, boolean and a string set.
        PrefsUtils.putValue(context, "i", 7);
        PrefsUtils.putValue(context, "s", "text");
        PrefsUtils.putValue(context, "f", 1.5f);
        // 1L << 40 needs more than 32 bits, so the long must come back whole.
        PrefsUtils.putValue(context, "l", 1L << 40);
        PrefsUtils.putValue(context, "b", true);
        PrefsUtils.putValue(context, "set", Collections.singleton("x"));
        assertEquals(7, PrefsUtils.getValue(context, "i", 0));
        assertEquals("text", PrefsUtils.getValue(context, "s", ""));
        assertEquals(1.5f, PrefsUtils.getValue(context, "f", 0f));
        assertEquals(1L << 40, PrefsUtils.getValue(context, "l", 0L));
        assertEquals(true, PrefsUtils.getValue(context, "b", false));
        assertEquals(Collections.singleton("x"), PrefsUtils.getValue(context, "set", Collections.emptySet()));
        // A missing key gives the default; a double is not a supported type and is not stored.
        assertEquals(3, PrefsUtils.getValue(context, "missing", 3));
        // putValue still returns true for the double it does not store.
        assertTrue(PrefsUtils.putValue(context, "d", 2.5d));
        assertEquals("none", PrefsUtils.getValue(context, "d", "none"));

        WatchFaceBean face = new WatchFaceBean();
        face.setNum(3);
        face.setWatchFaceCodeArr(new String[] {"A1", "B2"});
        // An array field and a long above 32 bits, 1L << 33, must both survive the object round
        // trip.
        face.setDefaultDialSize(1L << 33);
        PrefsUtils.putObject(context, "face", face);
        WatchFaceBean read = PrefsUtils.getObject(context, "face", WatchFaceBean.class);
        assertEquals(3, read.getNum());
        assertArrayEquals(new String[] {"A1", "B2"}, read.getWatchFaceCodeArr());
        assertEquals(1L << 33, read.getDefaultDialSize());
        PrefsUtils.remove(context, "face");
        // After remove, reading the object gives null, not an empty bean.
        assertNull(PrefsUtils.getObject(context, "face", WatchFaceBean.class));
    }

    @Test
    public void cachesSaveReadAndClear() {
        Application context = RuntimeEnvironment.getApplication();
        // Both caches start out empty.
        assertNull(DeviceCache.getDevice(context));
        assertNull(NotifyCache.getNotify(context));
        DeviceBean device = new DeviceBean("mac", "AA:BB:CC:DD:EE:FF");
        device.setBandle(true);
        DeviceCache.saveDevice(context, device);
        NotifyBean notify = new NotifyBean();
        notify.setTelNotify(0);
        notify.setOutlookNotify(1);
        NotifyCache.saveNotify(context, notify);

        // One file, a key each: both read back what was saved.
        assertEquals("AA:BB:CC:DD:EE:FF", DeviceCache.getDevice(context).getmMac());
        assertTrue(DeviceCache.getDevice(context).isBandle());
        NotifyBean read = NotifyCache.getNotify(context);
        assertEquals(0, read.getTelNotify());
        // The test expects 1 for smsNotify, although it was never set.
        assertEquals(1, read.getSmsNotify());
        assertEquals(1, read.getOutlookNotify());

        // Clearing the device leaves the notify key in the shared file untouched.
        DeviceCache.clearDevice(context);
        assertNull(DeviceCache.getDevice(context));
        assertEquals(0, NotifyCache.getNotify(context).getTelNotify());
        NotifyCache.clearNotify(context);
        assertNull(NotifyCache.getNotify(context));
    }

    @Test
    public void permissionsNeedEveryOneGranted() {
        Application app = RuntimeEnvironment.getApplication();
        // The manager gets the application before any permission check.
        BleManager.getInstance().init(app);
        shadowOf(app).grantPermissions(BLUETOOTH_SCAN);
        // With no permission named the check passes; with a list, a single missing grant makes it
        // fail.
        assertTrue(SystemUtils.hasPermissions(app));
        assertTrue(SystemUtils.hasPermissions(app, BLUETOOTH_SCAN));
        assertFalse(SystemUtils.hasPermissions(app, BLUETOOTH_SCAN, BLUETOOTH_CONNECT));
    }
}
