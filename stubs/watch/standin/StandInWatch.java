/*
 * Stand-in for the smart watch, a device that is not rebuilt here. Under Robolectric's Bluetooth
 * shadows it advertises with a scan record, exposes the services and characteristics that the
 * library names, answers reads with the values it is given, acknowledges each DF frame written to
 * it with an FD frame, and sends the frames it is given as notifications of at most 20 bytes.
 * It computes nothing that the library should compute.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

public class StandInWatch {
    public static final String UART_SERVICE = "6E400001-B5A3-F393-E0A9-E50E24DCCA9F";
    public static final String UART_WRITE = "6E400002-B5A3-F393-E0A9-E50E24DCCA9F";
    public static final String UART_NOTIFY = "6E400003-B5A3-F393-E0A9-E50E24DCCA9F";
    public static final String OTA_SERVICE = "0000FF00-0000-1000-8000-00805F9B34FB";
    public static final String OTA_NOTIFY = "0000FF01-0000-1000-8000-00805F9B34FB";
    public static final String OTA_WRITE = "0000FF02-0000-1000-8000-00805F9B34FB";
    public static final String OTA_5610_SERVICE = "00005610-0000-1000-8000-00805F9B34FB";
    public static final String OTA_5610_NOTIFY = "00005611-0000-1000-8000-00805F9B34FB";
    public static final String OTA_5610_WRITE = "00005612-0000-1000-8000-00805F9B34FB";
    private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");

    public final BluetoothDevice device;
    private final byte[] scanRecord;
    private final List<BluetoothGattService> services = new ArrayList<>();
    private final List<Write> writes = Collections.synchronizedList(new ArrayList<>());
    private final List<byte[]> frames = Collections.synchronizedList(new ArrayList<>());
    private final ByteArrayOutputStream partialFrame = new ByteArrayOutputStream();
    private final Handler replyHandler;
    private int partialLength = -1;
    private int acked = 0;
    private BluetoothGatt gatt;
    private BluetoothGattCallback callback;

    /** Whether each DF frame is acknowledged at once; when off, the test calls ack(). */
    public volatile boolean autoAck = true;
    /** The success flag that acknowledgements carry. */
    public volatile boolean ackSuccess = true;

    public static class Write {
        public final String uuid;
        public final byte[] value;

        Write(String uuid, byte[] value) {
            this.uuid = uuid;
            this.value = value;
        }
    }

    public StandInWatch(String mac, byte[] scanRecord, boolean with5610Service) {
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        this.scanRecord = scanRecord;
        services.add(service(UART_SERVICE, writable(UART_WRITE), notifying(UART_NOTIFY)));
        services.add(service("0000180A-0000-1000-8000-00805F9B34FB", readable("00002A27-0000-1000-8000-00805F9B34FB"),
                readable("00002A26-0000-1000-8000-00805F9B34FB"), readable("00002A28-0000-1000-8000-00805F9B34FB")));
        services.add(service("0000180F-0000-1000-8000-00805F9B34FB", readable("00002A19-0000-1000-8000-00805F9B34FB")));
        services.add(service(OTA_SERVICE, notifying(OTA_NOTIFY), writable(OTA_WRITE)));
        if (with5610Service) services.add(service(OTA_5610_SERVICE, notifying(OTA_5610_NOTIFY), writable(OTA_5610_WRITE)));
        HandlerThread thread = new HandlerThread("watch");
        thread.start();
        replyHandler = new Handler(thread.getLooper());
    }

    private static BluetoothGattService service(String uuid, BluetoothGattCharacteristic... characteristics) {
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(uuid), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (BluetoothGattCharacteristic characteristic : characteristics) service.addCharacteristic(characteristic);
        return service;
    }

    private static BluetoothGattCharacteristic readable(String uuid) {
        return new BluetoothGattCharacteristic(UUID.fromString(uuid), BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
    }

    private static BluetoothGattCharacteristic writable(String uuid) {
        return new BluetoothGattCharacteristic(UUID.fromString(uuid), BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_WRITE);
    }

    private static BluetoothGattCharacteristic notifying(String uuid) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(UUID.fromString(uuid),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        characteristic.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
        return characteristic;
    }

    private BluetoothGattCharacteristic characteristic(String uuid) {
        for (BluetoothGattService service : services) {
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(uuid));
            if (characteristic != null) return characteristic;
        }
        throw new IllegalArgumentException("no characteristic " + uuid);
    }

    /** The value that a read of the characteristic answers. */
    public void setReadValue(String uuid, byte[] value) {
        characteristic(uuid).setValue(value);
    }

    /** Puts one advertisement of this watch on the air: running scans and later ones see it. */
    public void advertise(int rssi) {
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(scanRecord), rssi, SystemClock.elapsedRealtimeNanos());
        ShadowBluetoothLeScanner scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        scanner.addScanResult(result);
        for (ScanCallback scanCallback : scanner.getScanCallbacks()) {
            scanCallback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    /** Accepts the connection that the phone asked for with connectGatt. */
    public void acceptConnection() {
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        gatt = gatts.get(gatts.size() - 1);
        for (BluetoothGattService service : services) {
            shadowOf(gatt).addDiscoverableService(service);
            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                if (characteristic.getDescriptor(CCC) != null) shadowOf(gatt).allowCharacteristicNotification(characteristic);
            }
        }
        callback = new Relay(shadowOf(gatt).getGattCallback());
        shadowOf(gatt).setGattCallback(callback);
        shadowOf(gatt).notifyConnection(device.getAddress());
    }

    /** Refuses the connection that the phone asked for, as a failed connection attempt. */
    public void refuseConnection() {
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        BluetoothGatt pending = gatts.get(gatts.size() - 1);
        shadowOf(pending).getGattCallback().onConnectionStateChange(pending, 133, BluetoothProfile.STATE_DISCONNECTED);
    }

    /** The watch goes out of range. */
    public void dropConnection() {
        shadowOf(gatt).notifyDisconnection(device.getAddress());
    }

    /** Sends a frame to the phone on 6E400003, split into notifications of at most 20 bytes. */
    public void send(byte[] frame) {
        for (int i = 0; i < frame.length; i += 20) {
            notify(UART_NOTIFY, Arrays.copyOfRange(frame, i, Math.min(frame.length, i + 20)));
        }
    }

    /** Sends one notification on the given characteristic. */
    public void notify(String uuid, byte[] value) {
        BluetoothGattCharacteristic characteristic = characteristic(uuid);
        characteristic.setValue(value);
        callback.onCharacteristicChanged(gatt, characteristic, value);
    }

    /** Acknowledges the oldest DF frame that has not been acknowledged yet. */
    public synchronized void ack() {
        byte[] frame = frames.get(acked++);
        send(new byte[]{(byte) 0xFD, 0x00, 0x05, 0x00, frame[4], frame[6], 0x00, 0x00, (byte) (ackSuccess ? 1 : 0)});
    }

    /** Every DF frame that the phone wrote to 6E400002, joined from its packets. */
    public List<byte[]> frames() {
        synchronized (frames) {
            return new ArrayList<>(frames);
        }
    }

    /** Every write, on any characteristic, as it arrived. */
    public List<Write> writes() {
        synchronized (writes) {
            return new ArrayList<>(writes);
        }
    }

    /** The values written to one characteristic, as they arrived. */
    public List<byte[]> writes(String uuid) {
        List<byte[]> values = new ArrayList<>();
        for (Write write : writes()) if (write.uuid.equals(uuid)) values.add(write.value);
        return values;
    }

    /** Idles the main looper until the condition holds; fails after five seconds. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in time");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private synchronized void received(String uuid, byte[] value) {
        writes.add(new Write(uuid, value));
        if (!UART_WRITE.equals(uuid)) return;
        if (partialLength < 0) {
            if (value[0] != (byte) 0xDF) return;
            partialLength = 4 + ((value[1] & 0xFF) << 8) + (value[2] & 0xFF);
        }
        partialFrame.write(value, 0, value.length);
        if (partialFrame.size() < partialLength) return;
        frames.add(partialFrame.toByteArray());
        partialFrame.reset();
        partialLength = -1;
        if (autoAck) replyHandler.post(() -> {
            try {
                Thread.sleep(20);
            } catch (InterruptedException ignored) {
            }
            ack();
        });
    }

    /** Passes every GATT event on to the phone's callback, and takes the phone's writes. */
    private class Relay extends BluetoothGattCallback {
        private final BluetoothGattCallback phone;

        Relay(BluetoothGattCallback phone) {
            this.phone = phone;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            phone.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            phone.onMtuChanged(gatt, mtu, status);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            phone.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            phone.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
            phone.onCharacteristicRead(gatt, characteristic, value, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            phone.onCharacteristicChanged(gatt, characteristic, value);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            received(characteristic.getUuid().toString().toUpperCase(), characteristic.getValue().clone());
            phone.onCharacteristicWrite(gatt, characteristic, status);
        }
    }
}
