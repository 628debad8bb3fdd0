/*
 * Runs the framed command channel to a BLE wearable over one notify and write characteristic pair.
 * Outgoing frames get a checksum byte, go into a static queue, and are written one at a time on a
 * private handler thread, split to the adapter's maximum packet size. A frame whose first byte is
 * CommandFrame.HEADER holds the queue until the device's 0xFD reply arrives or a 10 s timeout
 * fires. Incoming notifications are put back together into frames by their length field, checked,
 * acknowledged and dispatched by command id to BleDataProcessing, BleDeviceConfig and OtaConfig.
 * Enabling notify starts a chain of device-information reads that fills the capability flags and
 * then runs the connect handshake with a random key and a bind code.
 */
package com.brirolor.blelib.bledata;

import android.bluetooth.BluetoothGatt;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.brirolor.blelib.BleDeviceConfig;
import com.brirolor.blelib.BleManager;
import com.brirolor.blelib.WriteCommandToBle;
import com.brirolor.blelib.bluetooth.BleAdapterManager;
import com.brirolor.blelib.enums.DataStatus;
import com.brirolor.blelib.exception.BleException;
import com.brirolor.blelib.ota.OTANotifyWriteUtils;
import com.brirolor.blelib.ota.zk.Cus5610OTANotifyWriteUtils;
import com.brirolor.blelib.ota.zk.OtaConfig;

import config.BleUuids;
import callback.BleConnectCallback;
import callback.BleDataListener;
import ble.helper.CommandFrame;
import ble.helper.LhzhLogger;
import ble.helper.ConnectStateNotifier;
import ble.helper.HexUtils;
import ble.helper.PrefsUtils;
import prefs.DeviceCache;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONObject;

/**
 * Singleton that acts as both the adapter's connect callback and a BLE data listener, so connect,
 * notify, read and change events all pass through it.
 */
public class NotifyWriteUtils implements BleConnectCallback, BleDataListener {
    /**
     * Preference key for the persisted bind code, so every later connection sends the same code.
     */
    public static final String BIND_CODE_KEY = "device_bind_code";
    /**
     * Created by the first getInstance call.
     */
    private static NotifyWriteUtils instance;
    /**
     * Holds outgoing frames that already carry their checksum byte. The head is the frame being
     * written and is removed only after its write completes. The list is synchronized because
     * sendData adds from callback threads while writeRunnable reads on the handler thread.
     */
    private static List<byte[]> writeQueue = Collections.synchronizedList(new ArrayList<>());
    /**
     * Reassembly buffer sized from the first fragment's length field. It is null while no frame is
     * being received.
     */
    private static byte[] receiveBuffer = null;
    /**
     * True from the start of a frame's write until its 0xFD reply, a timeout or reset(). While it
     * is true, writeRunnable returns without writing, which keeps frames strictly one at a time.
     */
    private static boolean writeBusy = false;
    /**
     * Reports the timeout to the adapter manager and clears writeBusy. It does not post
     * writeRunnable, so the next queued frame waits for the next sendData or resumeWriteQueue
     * call.
     */
    private static Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            LhzhLogger.debug("NotifyWriteUtils - timeoutRun");
            BleAdapterManager.getInstance().onWriteTimeout();
            writeBusy = false;
        }
    };
    /**
     * Shown values are IDLE and SYNCHRONIZE. SYNCHRONIZE is set when the main notify channel is
     * enabled and lasts until the handshake finishes.
     */
    private DataStatus status = DataStatus.IDLE;
    private Handler handler;
    /**
     * Counts the bytes of the current frame received so far. The frame is complete when this
     * equals receiveBuffer.length.
     */
    private int receivedCount = 0;
    /**
     * Value the device must echo at byte 10 of its 0xF0 reply. It is derived from the random key
     * in buildRandomKeyPacket.
     */
    private int bindChecksum = 0;
    private String serialNo = "";
    /**
     * Set from byte 9 of the 0xF1 reply. uploadSerialNo reads it.
     */
    private boolean isDeviceBound = false;
    /**
     * True while an OTA notify channel is active. While it is true, sendData drops every frame so
     * normal commands cannot mix with the OTA traffic.
     */
    private boolean otaMode = false;
    /**
     * Runs on writeThread. Each run writes at most the head frame and then either waits for a
     * reply or resumes the queue.
     */
    private Runnable writeRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Polls every 10 ms for up to 2 s until BluetoothGatt reports it is not busy.
                // After 2 s it carries on anyway.
                long beginTime = System.currentTimeMillis();
                while (System.currentTimeMillis() - beginTime < 2000) {
                    if (isGattDeviceBusy()) {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        break;
                    }
                }

                if (writeBusy || writeQueue.size() == 0) return;

                writeBusy = true;
                // The head is only read here. It stays queued until the write below completes, so
                // a concurrent sendData cannot take its place.
                byte[] src = writeQueue.get(0);
                // Saved before splitting because src is replaced by the remaining tail on each
                // chunk.
                byte header = src[0];
                int maxSize = BleAdapterManager.getInstance().getMaxPacketSize();
                // For example, a 45-byte frame with maxSize 20 goes out as a 20-byte chunk in the
                // loop, another 20-byte chunk, and then the final 5 bytes after the loop.
                if (src.length > maxSize) {
                    // split the packet into chunks of at most maxSize bytes
                    while (src.length > maxSize) {
                        byte[] temp = new byte[maxSize];
                        System.arraycopy(src, 0, temp, 0, temp.length);

                        byte[] newSrc = new byte[src.length - maxSize];
                        System.arraycopy(src, maxSize, newSrc, 0, newSrc.length);
                        src = newSrc;

                        // Each full chunk gets up to three write attempts, 100 ms apart. If all
                        // three fail, reset() drops the whole queue and the timeout is reported at
                        // once.
                        boolean isSuccess = BleManager.getInstance().writeData(temp);
                        if (!isSuccess) {
                            Thread.sleep(100); //wait again
                            isSuccess = BleManager.getInstance().writeData(temp);
                            if (!isSuccess) {
                                Thread.sleep(100); //wait again
                                isSuccess = BleManager.getInstance().writeData(temp);
                            }
                        }
                        if (isSuccess) {
                            // Waits 20 ms after each successful chunk before sending the next one.
                            Thread.sleep(20); //need to wait
                        } else {
                            reset();
                            handler.post(timeoutRunnable);
                            return;
                        }
                    }

                    // write the last chunk
                    boolean isSuccess = BleManager.getInstance().writeData(src);
                    if (!isSuccess) {
                        Thread.sleep(20); //wait again
                        isSuccess = BleManager.getInstance().writeData(src);
                    }
                    if (!isSuccess) {
                        reset();
                        handler.post(timeoutRunnable);
                        return;
                    }
                } else {
                    // A frame that fits in one packet gets one write attempt, and the code goes on
                    // to remove it whatever writeData returns.
                    BleManager.getInstance().writeData(src);
                }

                // Guards against the queue having been emptied meanwhile, for example by reset()
                // from a disconnect callback.
                if (writeQueue.size() > 0)
                    writeQueue.remove(0);

                // 0xDF: wait for the device's reply, with a 10 s timeout
                if (header == CommandFrame.HEADER) {
                    // writeBusy stays true here. The next frame is written only after receiveData
                    // sees an 0xFD reply or this timer fires.
                    handler.postDelayed(timeoutRunnable, 10000);
                } else {
                    // Frames with any other first byte expect no reply, so the busy flag is
                    // cleared and the next write is posted straight away.
                    resumeWriteQueue();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * The connect callback is registered at once. Registration as data listener is posted 100 ms
     * later onto the new writeThread, so any notifications before then do not reach this object.
     */
    private NotifyWriteUtils() {
        BleAdapterManager.getInstance().setConnectCallback(this);

        HandlerThread handlerThread = new HandlerThread("writeThread");
        handlerThread.start();

        handler = new Handler(handlerThread.getLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                BleManager.getInstance().addBleDataListener(NotifyWriteUtils.this);
            }
        }, 100);
    }

    public static NotifyWriteUtils getInstance() {
        if (instance == null) instance = new NotifyWriteUtils();
        return instance;
    }

    /**
     * Adds a timestamp in whole seconds to the caller's map, so it is sent as well. It joins the
     * sorted entries as key=value& and skips empty values and values equal to "0". It appends the
     * fixed key entry and returns the upper-case MD5 hex. For example, appid, nonce, serial_no and
     * timestamp give "appid=..&nonce=..&serial_no=..&timestamp=..&key=..".
     */
    private String signParams(Map<String, String> params) {
        params.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));

        // 将所有key按照字典序从小到大进行排序
        List<String> keys = new ArrayList<>(params.keySet());
        // String.compareTo orders by UTF-16 code units, so upper-case keys sort before lower-case
        // ones.
        Collections.sort(keys, (o1, o2) -> o1.compareTo(o2));

        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            String value = params.get(key);
            if (!TextUtils.isEmpty(value) && !value.equals("0")) {
                sb.append(key).append("=").append(value).append("&");
            }
        }

        sb.append("key=YOUR_SIGN_KEY");
        // getBytes() uses the platform default charset, so non-ASCII values hash according to that
        // charset.
        return md5Hex(sb.toString().getBytes());
    }

    /**
     * insert the check sum to the given byte array
     */
    private byte[] insertChecksum(byte[] src) {
        // Adds the bytes as signed values and keeps the low 8 bits at index 3, shifting everything
        // from index 3 one place right. src needs at least 3 bytes. For example, DF 00 02 05 01
        // sums to -33+0+2+5+1 = -25, which is 0xE7, giving DF 00 02 E7 05 01.
        int sum = 0;
        for (byte value : src) sum += value;

        byte[] temp = new byte[src.length + 1];
        System.arraycopy(src, 0, temp, 0, 3);
        temp[3] = (byte) (sum & 0xFF);
        System.arraycopy(src, 3, temp, 4, src.length - 3);

        return temp;
    }

    /**
     * A frame is laid out as the HEADER byte, a 2-byte big-endian count, the checksum, then count
     * bytes: command id at 4, key at 6 and payload from 9. A first fragment that starts with
     * neither HEADER nor 0xFD while no frame is open is ignored.
     */
    private void receiveData(byte[] data) {
        if (receiveBuffer == null) {
            //确定新的数据包开始
            if (data[0] == CommandFrame.HEADER) {
                // Fewer than 3 bytes cannot hold the length field, so the fragment is dropped.
                if (data.length < 3) return;
                // For example, DF 00 0A gives count 10 and a 14-byte buffer, the 4 header bytes
                // plus 10.
                int count = ((data[1] & 0xFF) << 8) + (data[2] & 0xFF);
                // A first fragment longer than its own declared frame is discarded and opens no
                // frame.
                if (data.length > 4 + count) return;
                receiveBuffer = new byte[4 + count];
                System.arraycopy(data, 0, receiveBuffer, 0, data.length);
                receivedCount = data.length;
            } else if (data[0] == (byte) 0xFD) {
                // 每发送一个数据包, 手环回复响应包FDxxxx
                // 此时响应即为上一包的完成, 再从数据队列中取下一个包报
                resumeWriteQueue();
                // resumeWriteQueue has already posted the next frame before the acknowledged
                // command is handled.
                handleAck(data);
                return;
            }
        } else {
            //靠在一起的数据包准备收取
            int length = data.length;
            // Each continuation is appended at the running offset. If it would overflow, for
            // example 10 of 14 bytes held and 8 more arriving, the partial frame is dropped
            // without any reply.
            receivedCount += length;
            if (receivedCount <= receiveBuffer.length) {
                System.arraycopy(data, 0, receiveBuffer, receivedCount - length, length);
            } else {
                receiveBuffer = null;
                receivedCount = 0;
                return;
            }
        }

        if (receiveBuffer != null && receivedCount == receiveBuffer.length) {
            receivedCount = 0;
            // Frames under 7 bytes cannot hold the command id and key read below, so they are
            // dropped without a reply.
            if (receiveBuffer.length < 7) {
                receiveBuffer = null;
                return;
            }
            // Recomputes the checksum the way insertChecksum builds it: the signed sum of every
            // byte except index 3, keeping the low 8 bits.
            int sum = 0;
            for (int i = 0; i < receiveBuffer.length; i++) {
                if (i != 3) sum += receiveBuffer[i];
            }
            // A match is acknowledged with command id, key, 0x00 and 0x01 through sendData. That
            // reply passes through the queue and gets its own checksum.
            if (receiveBuffer[3] == (byte) (sum & 0xFF))
                sendData(CommandPacket.buildAck(receiveBuffer[4], receiveBuffer[6], (byte) 0x00, (byte) 0x01));
            else {
                // checksum mismatch: keep the buffer and wait for the data again
                sendData(CommandPacket.buildAck(receiveBuffer[4], receiveBuffer[6], (byte) 0x03, (byte) 0x00));
                // receivedCount was zeroed above while the buffer is kept. A resent frame
                // therefore takes the continuation branch and is copied over the old bytes from
                // offset 0. The restarted timer keeps the write queue waiting up to another 10 s.
                scheduleTimeout();
                return;
            }

            // Only a frame that passed the checksum reaches this dispatch on command id byte 4.
            switch (receiveBuffer[4]) {
                case 0x05:
                    BleDataProcessing.getInstance().parseHealthData(receiveBuffer);
                    break;
                case 0x08:
                    BleDataProcessing.getInstance().parseAlarmClockInfo(receiveBuffer);
                    break;
                case 0x09:
                    BleDataProcessing.getInstance().parseSettingInfo(receiveBuffer);
                    break;
                case 0x0C:
                    // Only an exactly 10-byte frame carries a value at byte 9. Any other length
                    // passes 0xFF as the value.
                    if (receiveBuffer.length == 10) {
                        BleDataProcessing.getInstance().parseControlCommand(receiveBuffer[6], receiveBuffer[9]);
                    } else {
                        BleDataProcessing.getInstance().parseControlCommand(receiveBuffer[6], (byte) 0xFF);
                    }
                    break;
                case 0x0E: // 3.0蓝牙
                    // Bytes from 9 onward are logged. They are stored as BleDeviceConfig.btMac
                    // only when key byte 6 is 1 and exactly 6 bytes are present.
                    if (receiveBuffer.length < 9) break;
                    byte[] btMac = new byte[receiveBuffer.length - 9];
                    System.arraycopy(receiveBuffer, 9, btMac, 0, receiveBuffer.length - 9);
                    LhzhLogger.debug("0x0E 3.0蓝牙: " + HexUtils.toHexString(btMac));
                    if (receiveBuffer[6] == 1 && receiveBuffer.length - 9 == 6)
                        BleDeviceConfig.btMac = btMac;
                    break;
                case 0x0F:
                    BleDataProcessing.getInstance().parseDialInfo(receiveBuffer);
                    break;
                case 0x11:
                    BleDataProcessing.getInstance().parseDrinkWater(receiveBuffer);
                    break;
                case 0x13:
                    // With key 0x02, status byte 9 maps 1 to otaStatus(2), 2 to otaStatus(4) and 3
                    // to otaStatus(3). Each is posted to the main thread and skipped when no
                    // listener is set.
                    if (receiveBuffer.length > 9 && receiveBuffer[6] == (byte) 0x02) {
                        final Handler mainHandler = new Handler(Looper.getMainLooper());
                        switch (receiveBuffer[9]) {
                            case 0x01:
                                if (BleDataProcessing.getInstance().getOtaUpgradeListener() != null) {
                                    mainHandler.post(
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    BleDataProcessing.getInstance().getOtaUpgradeListener().otaStatus(2);
                                                }
                                            }
                                    );
                                }
                                break;
                            case 0x2:
                                if (BleDataProcessing.getInstance().getOtaUpgradeListener() != null) {
                                    mainHandler.post(
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    BleDataProcessing.getInstance().getOtaUpgradeListener().otaStatus(4);
                                                }
                                            }
                                    );
                                }
                                break;
                            case 0x03:
                                if (BleDataProcessing.getInstance().getOtaUpgradeListener() != null) {
                                    mainHandler.post(
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    BleDataProcessing.getInstance().getOtaUpgradeListener().otaStatus(3);
                                                }
                                            }
                                    );
                                }
                                break;
                            default:
                                LhzhLogger.debug("COMMAND_ID_OTA_NEW: 开始升级");
                                break;
                        }
                    } else if (receiveBuffer.length >= 13) {
                        try {
                            // Byte 13 gives the version length and the version starts at 14. The
                            // next byte gives the name length and the name follows it. For
                            // example, a length of 3 puts the version at 14..16, the name length
                            // at 17 and the name from 18. Parse errors are only logged, so the
                            // unique code below is still produced.
                            byte[] versionBytes = new byte[receiveBuffer[13]];
                            System.arraycopy(receiveBuffer, 14, versionBytes, 0, receiveBuffer[13]);
                            LhzhLogger.debug("versionBytes: " + new String(versionBytes));

                            byte[] nameBytes = new byte[receiveBuffer[13 + receiveBuffer[13] + 1]];
                            System.arraycopy(receiveBuffer, 13 + receiveBuffer[13] + 2, nameBytes, 0, receiveBuffer[13 + receiveBuffer[13] + 1]);
                            LhzhLogger.debug("name: " + new String(nameBytes));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // 返回OTA UniqueCode
                        String otaUniqueCode = HexUtils.formatHex(Arrays.copyOfRange(receiveBuffer, 9, receiveBuffer.length), false).toUpperCase();
                        LhzhLogger.debug("otaUniqueCode: " + otaUniqueCode);
                        OtaConfig.getInstance().setOtaUniqueCode(otaUniqueCode);

                        if (BleDataProcessing.getInstance().getOtaUpgradeListener() != null) {
                            BleDataProcessing.getInstance().getOtaUpgradeListener().ready(otaUniqueCode);
                        }
                    }
                    break;
                case (byte) 0xF0:
                    // A reply whose byte 10 matches bindChecksum is answered with a 0xF1 packet
                    // holding a single 0x00. On a mismatch nothing is sent and status stays
                    // SYNCHRONIZE.
                    if (receiveBuffer.length > 10 && (receiveBuffer[10] & 0xFF) == bindChecksum)
                        sendData(CommandPacket.buildPacket((byte) 0xF1, (byte) 0x00, new byte[]{0x00}));
                    break;
                case (byte) 0xF1:
                    // Byte 9 equal to 1 marks the device as bound. This reply ends the SDK-device
                    // handshake: status returns to IDLE, connect success is notified and the bind
                    // code is queued.
                    int canCancel = receiveBuffer[9] & 0xFF;
                    isDeviceBound = canCancel == 1;
                    status = DataStatus.IDLE;

                    ConnectStateNotifier.notifyConnectSuccess();
                    sendData(buildBindCodePacket());
                    break;
                case (byte) 0xF2:
                    BleDataProcessing.getInstance().parseCustomInfo(receiveBuffer);
                    break;
                default:
                    break;
            }

            // Cleared for every command id, including unknown ones, so the next fragment must
            // start a new frame.
            receiveBuffer = null;
        }
    }

    /**
     * Reads bits most significant first and returns their positions across the bytes. For example,
     * 0x80, 0x03 gives [0, 14, 15]. Null input, or more than 8 bytes, yields an empty list.
     */
    private List<Integer> getSetBitIndices(byte... bytes) {
        List<Integer> setBitIndices = new ArrayList<>();
        if (bytes == null || bytes.length > 8) {
            return setBitIndices;
        }

        for (int byteIndex = 0; byteIndex < bytes.length; byteIndex++) {
            for (int bitIndex = 0; bitIndex < 8; bitIndex++) {
                if ((bytes[byteIndex] >> (7 - bitIndex) & 1) == 1) {
                    int setBitIndex = byteIndex * 8 + bitIndex;
                    setBitIndices.add(setBitIndex);
                }
            }
        }
        return setBitIndices;
    }

    /**
     * Reads 0xFD replies with command id at 4, key at 5 and result at 8, where 0x01 means success.
     * Replies shorter than 9 bytes are ignored, but the queue has already been resumed by the
     * caller.
     */
    private void handleAck(byte[] data) {
        if (data.length < 9) return;
        byte commandId = data[4];
        byte key = data[5];
        boolean isSuccess = (data[8] & 0xFF) == 0x01;
        LhzhLogger.debug("NotifyWriteUtils - handleAck commandId: " + commandId);
        switch (commandId) {
            case 0x02:
                BleDataProcessing.getInstance().settingResult(key, isSuccess);
                break;
            case 0x04:
                BleDataProcessing.getInstance().deviceUnbind();
                // An acknowledged 0x04 command also clears the cached device through DeviceCache.
                DeviceCache.clearDevice(BleManager.getInstance().getContext());
                break;
            default:
                break;
        }
    }

    /**
     * Reuses the stored bind code. Only when none is stored is a new one made from the first group
     * of a random UUID, which is 8 hex characters, and persisted. It is sent as command 0x03 with
     * those characters as bytes.
     */
    private byte[] buildBindCodePacket() {
        String bindCode = (String) PrefsUtils.getValue(BleManager.getInstance().getContext(), BIND_CODE_KEY, "");

        if (TextUtils.isEmpty(bindCode)) {
            UUID uid = UUID.randomUUID();
            String[] uidParts = uid.toString().split("-");
            bindCode = uidParts[0];
            PrefsUtils.putValue(BleManager.getInstance().getContext(), BIND_CODE_KEY, bindCode);
        }

        return CommandPacket.buildPacket((byte) 0x03, (byte) 0x00, bindCode.getBytes());
    }

    private String generateNonce() {
        Random random = new Random();
        // nextInt(1000000) is 0..999999, so with the offset the nonce is a decimal string from
        // 10000 to 1009999.
        int randomNumber = random.nextInt(1000000);
        randomNumber += 10000;
        String randomNumberString = Integer.toString(randomNumber);
        return randomNumberString;
    }

    private byte[] buildRandomKeyPacket() {
        bindChecksum = 0;
        // Builds an 8-hex-character key from a random UUID. bindChecksum is the low byte of the
        // sum of each character XOR 0xFF. For example, "a1b2c3d4" gives
        // 158+206+157+205+156+204+155+203 = 1444, and 1444 & 255 = 0xA4.
        String keyStr = UUID.randomUUID().toString().replace("-", "").substring(0, 8);
        byte[] key = keyStr.getBytes();

        for (byte byt : key) {
            bindChecksum += (byt ^ 0xFF);
        }
        bindChecksum = bindChecksum & 255;

        return CommandPacket.buildPacket((byte) 0xF0, (byte) 0x00, key);
    }

    /**
     * Reads BluetoothGatt's private mDeviceBusy field through reflection. It returns false when
     * there is no GATT or when the field cannot be found or read.
     */
    private boolean isGattDeviceBusy() {
        boolean deviceBusy = false;
        try {
            BluetoothGatt bluetoothGatt = BleAdapterManager.getInstance().getBluetoothGatt();
            if (bluetoothGatt != null) {
                Class clazz = bluetoothGatt.getClass();
                Field field = clazz.getDeclaredField("mDeviceBusy");
                field.setAccessible(true);
                deviceBusy = (boolean) field.get(bluetoothGatt);
            }
        } catch (IllegalAccessException | NoSuchFieldException e) {
            e.printStackTrace();
        }

        return deviceBusy;
    }

    /**
     * Cancels the pending reply timeout and clears writeBusy. If frames remain, it posts another
     * write through sendData(null), which queues nothing new.
     */
    private void resumeWriteQueue() {
        handler.removeCallbacks(timeoutRunnable);
        writeBusy = false;

        if (writeQueue.size() > 0) sendData(null);
    }

    /**
     * Replaces any pending timeout with a fresh 10 s one.
     */
    private void scheduleTimeout() {
        handler.removeCallbacks(timeoutRunnable);
        handler.postDelayed(timeoutRunnable, 10000);
    }

    private void uploadSerialNo() {
        if (TextUtils.isEmpty(serialNo)) return;
        // An unbound device is skipped once the UPLOAD flag is true. A bound device is posted on
        // every call.
        if (!isDeviceBound && (boolean) PrefsUtils.getValue(BleManager.getInstance().getContext(), "UPLOAD", false)) return;

        // Runs on writeThread, so queued BLE writes wait behind this network request.
        handler.post(() -> {
            Map<String, String> params = new HashMap<>();
            params.put("appid", "YOUR_APP_ID");
            params.put("nonce", generateNonce());
            params.put("serial_no", serialNo);
            String sign = signParams(params);
            params.put("sign", sign);

            // The JSON body is built by hand from the map, including timestamp and sign. The order
            // follows HashMap iteration, and the trailing comma is trimmed below.
            StringBuilder sb = new StringBuilder("{");
            for (String key : params.keySet()) {
                sb.append(JSONObject.quote(key)).append(":").append(JSONObject.quote(params.get(key))).append(",");
            }
            String body = sb.toString();
            body = body.substring(0, body.length() - 1) + "}";

            try {
                SSLContext sslContext = SSLContext.getInstance("SSL");
                sslContext.init(null, null, new SecureRandom());
                SSLSocketFactory ssf = sslContext.getSocketFactory();

                URL url = new URL("https://dial.example/api/sdk_activate/serial_no");
                HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                conn.setSSLSocketFactory(ssf);
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setUseCaches(false);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json");
                OutputStream outputStream = conn.getOutputStream();
                outputStream.write(body.getBytes(StandardCharsets.UTF_8));
                outputStream.flush();
                outputStream.close();

                InputStream inputStream = conn.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
                String str;
                StringBuffer buffer = new StringBuffer();
                while ((str = bufferedReader.readLine()) != null) {
                    buffer.append(str);
                }
                String response = buffer.toString();
                // Either a "success" code or the message saying the serial number already exists
                // sets UPLOAD true. Any other parsed response leaves the flag as it was.
                if (!TextUtils.isEmpty(response)) {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("code").equals("success")) {
                        PrefsUtils.putValue(BleManager.getInstance().getContext(), "UPLOAD", true);
                    } else if (jsonObject.getString("msg").equals("serial_no已存在")) {
                        PrefsUtils.putValue(BleManager.getInstance().getContext(), "UPLOAD", true);
                    }
                }
            } catch (Exception e) {
                // Any failure, such as a network error, a JSON parse error or a missing "code" or
                // "msg" key, clears UPLOAD so a later call will post again.
                PrefsUtils.putValue(BleManager.getInstance().getContext(), "UPLOAD", false);
            }
        });
    }

    /**
     * update the status of data transmission
     */
    public void setStatus(DataStatus status) {
        this.status = status;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    @Override
    public void onWrite(String bleUuid, boolean isSuccess) {
        LhzhLogger.error("onWrite UUID: " + bleUuid + " success == " + isSuccess);
        if (bleUuid.equalsIgnoreCase(BleUuids.OTA_5610_WRITE)) {
            Cus5610OTANotifyWriteUtils.getInstance().onWrite(isSuccess);
        }
    }

    @Override
    public void onRead(String bleUuid, byte[] data) {
        LhzhLogger.info("NotifyWriteUtils - onRead UUID: " + bleUuid + "   data == " + HexUtils.toSpacedHex(data));
        switch (bleUuid) {
            case "00002A19-0000-1000-8000-00805F9B34FB":
                // The first byte is passed to parseBattery as an unsigned value from 0 to 255.
                BleDataProcessing.getInstance().parseBattery(data[0] & 0xFF);
                break;
            case "00002A27-0000-1000-8000-00805F9B34FB": {
                // Drops a leading V or v and keeps the digits before the first dot. For example,
                // "V2.1" becomes protocol version 2.
                String version = new String(data);
                if (version.startsWith("V") || version.startsWith("v")) {
                    version = version.substring(1);
                }
                BleDeviceConfig.PROTOCOL_VERSION = (byte) Integer.valueOf(version.contains(".")
                        ? version.substring(0, version.indexOf(".")) : version).intValue();
                BleManager.getInstance().readData("0000180A-0000-1000-8000-00805F9B34FB", "00002A26-0000-1000-8000-00805F9B34FB");
                break;
            }
            case "00002A26-0000-1000-8000-00805F9B34FB":
                BleDeviceConfig.FIRMWARE_REVISION = new String(data);
                BleManager.getInstance().readData("0000180A-0000-1000-8000-00805F9B34FB", "00002A28-0000-1000-8000-00805F9B34FB");
                break;
            case "00002A28-0000-1000-8000-00805F9B34FB":
                // 0xAA marks a capability reply with flag bytes. Every byte after byte 1 is
                // optional, and a missing byte resets its fields to the defaults used in the else
                // branch below.
                if (data[0] == (byte) 0xAA) {
                    BleDeviceConfig.IS_SUPPORT_CLASSIC = ((data[1] & 0x80) == 0x80);
                    BleDeviceConfig.IS_SUPPORT_CONTACT = ((data[1] & 0x40) == 0x40);
                    BleDeviceConfig.IS_SUPPORT_TEMPERATURE = ((data[1] & 0x10) == 0x10);
                    BleDeviceConfig.IS_SUPPORT_12_24_HOUR = ((data[1] & 0x08) == 0x08);
                    BleDeviceConfig.IS_SUPPORT_IMPERIAL = ((data[1] & 0x04) == 0x04);
                    BleDeviceConfig.IS_SUPPORT_MULTI_LANGUAGE = ((data[1] & 0x02) == 0x02);
                    BleDeviceConfig.IS_SUPPORT_BLOOD_OXYGEN = ((data[1] & 0x01) == 0x01);
                    if (data.length >= 3) {
                        BleDeviceConfig.isSupportWatchFaceSet = ((data[2] & 0x80) == 0x80);
                        BleDeviceConfig.isSupportWatchFaceCustomize = ((data[2] & 0x40) == 0x40);
                        BleDeviceConfig.IS_SUPPORT_DIAL_PUSH = ((data[2] & 0x20) == 0x20);
                        // Inverted: a choosable paper is reported when bit 0x10 is clear. The low
                        // nibble is the resolution ratio unless byte 16 overrides it.
                        BleDeviceConfig.isChoosePaper = ((data[2] & 0x10) != 0x10);
                        BleDeviceConfig.deviceResolutionRatio = data[2] & 0x0F;
                    } else {
                        BleDeviceConfig.IS_SUPPORT_DIAL_PUSH = false;
                        BleDeviceConfig.deviceResolutionRatio = 0;
                    }
                    if (data.length >= 4) {
                        BleDeviceConfig.IS_SUPPORT_WEATHER = ((data[3] & 0x80) == 0x80);
                        BleDeviceConfig.isSupportViber = ((data[3] & 0x40) == 0x40);
                    } else {
                        BleDeviceConfig.IS_SUPPORT_WEATHER = false;
                        BleDeviceConfig.isSupportViber = false;
                    }
                    // Language codes come from the bit positions in bytes 4 to 11. They are read
                    // only when multi-language is set and all 12 bytes are present; otherwise the
                    // list falls back to [0, 1].
                    if (BleDeviceConfig.IS_SUPPORT_MULTI_LANGUAGE && data.length >= 12) {
                        BleDeviceConfig.LanguageCodeList.clear();
                        BleDeviceConfig.LanguageCodeList.addAll(getSetBitIndices(data[4], data[5], data[6], data[7], data[8], data[9], data[10], data[11]));
                    } else {
                        BleDeviceConfig.LanguageCodeList.clear();
                        BleDeviceConfig.LanguageCodeList.add(0);
                        BleDeviceConfig.LanguageCodeList.add(1);
                    }
                    if (data.length >= 14) {
                        BleDeviceConfig.supportSportMode = data[13];
                    } else {
                        BleDeviceConfig.supportSportMode = 0;
                    }
                    if (data.length >= 15) {
                        // These two are inverted: each reading is shown when its bit is clear.
                        BleDeviceConfig.isShowHeartRate = (data[14] & 0x80) == 0;
                        BleDeviceConfig.isShowBloodPressure = (data[14] & 0x40) == 0;
                        BleDeviceConfig.isPushCall = (data[14] & 0x20) == 0x20;
                        BleDeviceConfig.isSupportSOS = (data[14] & 0x10) == 0x10;
                        BleDeviceConfig.isSupport200Contact = (data[14] & 0x08) == 0x08;
                        BleDeviceConfig.isSupportZalo = (data[14] & 0x01) == 0x01;
                    } else {
                        BleDeviceConfig.isShowHeartRate = true;
                        BleDeviceConfig.isShowBloodPressure = true;
                        BleDeviceConfig.isPushCall = false;
                        BleDeviceConfig.isSupportSOS = false;
                        BleDeviceConfig.isSupport200Contact = false;
                        BleDeviceConfig.isSupportZalo = false;
                    }
                    if (data.length >= 16) {
                        // Raise-to-wake is inverted: it is supported when bit 0x80 is clear.
                        BleDeviceConfig.isSupportRaiseWake = (data[15] & 0x80) != 0x80;
                        BleDeviceConfig.isSupportPair = (data[15] & 0x40) == 0x40;
                        BleDeviceConfig.isSupportDeviceInfo = (data[15] & 0x20) == 0x20;
                        // isSDKDevice decides below whether the handshake ends at once or goes
                        // through the random-key exchange.
                        BleDeviceConfig.isSDKDevice = (data[15] & 0x10) == 0x10;
                        LhzhLogger.error("BleDeviceConfig.isSDKDevice: " + BleDeviceConfig.isSDKDevice);
                        BleDeviceConfig.isTakeMedicine = (data[15] & 0x08) == 0x08;
                        BleDeviceConfig.isDrinkWater = (data[15] & 0x04) == 0x04;
                        BleDeviceConfig.isNewMsgPushSetting = (data[15] & 0x02) == 0x02;
                        BleDeviceConfig.isWorkout = (data[15] & 0x01) == 0x01;
                    } else {
                        BleDeviceConfig.isSupportRaiseWake = true;
                        BleDeviceConfig.isSupportPair = false;
                        BleDeviceConfig.isSupportDeviceInfo = false;
                        BleDeviceConfig.isSDKDevice = false;
                        BleDeviceConfig.isTakeMedicine = false;
                        BleDeviceConfig.isDrinkWater = false;
                        BleDeviceConfig.isNewMsgPushSetting = false;
                        BleDeviceConfig.isWorkout = false;
                    }
                    if (data.length >= 17) {
                        BleDeviceConfig.isScanConnnect = (data[16] & 0x80) == 0x80;
                        BleDeviceConfig.isOTA = (data[16] & 0x40) == 0x40;
                        // Non-zero low 6 bits override deviceResolutionRatio with that value plus
                        // 15. For example, 0x45 sets isOTA, sets resolution 5 and gives ratio 20.
                        if ((data[16] & 0x3F) != 0) {
                            BleDeviceConfig.deviceResolutionRatio = (data[16] & 0x3F) + 15;
                            BleDeviceConfig.resolution = data[16] & 0x3F;
                        }
                        LhzhLogger.debug("isScanConnnect: " + BleDeviceConfig.isScanConnnect + " isOTA: " + BleDeviceConfig.isOTA + " resolution: " + BleDeviceConfig.resolution);
                    } else {
                        BleDeviceConfig.isScanConnnect = false;
                        BleDeviceConfig.isOTA = false;
                        BleDeviceConfig.resolution = 0;
                    }
                    if (data.length >= 18) {
                        BleDeviceConfig.codeFormat = data[17] & 0xFF;
                        LhzhLogger.debug("codeFormat: " + BleDeviceConfig.codeFormat);
                    } else {
                        BleDeviceConfig.codeFormat = 0;
                    }
                    if (data.length >= 19) {
                        // Inverted: glucose is shown when bit 0x10 is clear.
                        BleDeviceConfig.isShowGlu = (data[18] & 0x10) != 0x10;
                        BleDeviceConfig.isSupport7Weather = (data[18] & 0x08) == 0x08;
                        BleDeviceConfig.isSupportUserName = (data[18] & 0x04) == 0x04;
                        BleDeviceConfig.isSupportDiyOnlineWpaper = (data[18] & 0x02) == 0x02;
                        BleDeviceConfig.isSupportDiyRdefault = (data[18] & 0x01) == 0x01;
                        LhzhLogger.debug("isSupportDiyOnlineWpaper: " + BleDeviceConfig.isSupportDiyOnlineWpaper + " isSupportDiyRdefault: " + BleDeviceConfig.isSupportDiyRdefault);

                        // Bits 7 to 5 of byte 18 are read only for code format 8. For other
                        // formats those three fields keep whatever values they already held.
                        if (BleDeviceConfig.codeFormat == 8) {
                            BleDeviceConfig.is565Bmp = (data[18] & 0x80) == 0x80;
                            BleDeviceConfig.is8Bytes = (data[18] & 0x40) == 0x40;
                            BleDeviceConfig.binPreviewFlag = (data[18] & 0x20) == 0x20;
                            LhzhLogger.debug("is565Bmp: "+BleDeviceConfig.is565Bmp+" is8Bytes: "+BleDeviceConfig.is8Bytes+" binPreviewFlag: "+BleDeviceConfig.binPreviewFlag);
                        }
                    } else {
                        BleDeviceConfig.isShowGlu = true;
                        BleDeviceConfig.isSupport7Weather = false;
                        BleDeviceConfig.isSupportUserName = false;
                        BleDeviceConfig.isSupportDiyOnlineWpaper = false;
                        BleDeviceConfig.isSupportDiyRdefault = false;
                        BleDeviceConfig.is565Bmp = false;
                        BleDeviceConfig.is8Bytes = false;
                        BleDeviceConfig.binPreviewFlag = true;
                    }
                    if (data.length >= 20) {
                        BleDeviceConfig.isSedentaryRemind = (data[19] & 0x80) == 0x80;
                        BleDeviceConfig.supportPaymentCode = (data[19] & 0x20) == 0x20;
                        BleDeviceConfig.supportMacXor55 = (data[19] & 0x10) == 0x10;
                        LhzhLogger.error("isSedentaryRemind: "+BleDeviceConfig.isSedentaryRemind);
                        BleDeviceConfig.supportSocialCode = (data[19] & 0x08) == 0x08;
                        BleDeviceConfig.supportVibrateDis = (data[19] & 0x04) == 0x04;
                        // Stores the masked bit itself, so the value is 0 or 2, not 0 or 1.
                        BleDeviceConfig.is12HourUnit = data[19] & 0x02;
                    } else {
                        BleDeviceConfig.isSedentaryRemind = false;
                        BleDeviceConfig.supportPaymentCode = false;
                        BleDeviceConfig.supportMacXor55 = false;
                        BleDeviceConfig.supportSocialCode = false;
                        BleDeviceConfig.supportVibrateDis = false;
                        BleDeviceConfig.is12HourUnit = 0;
                    }
                } else {
                    BleDeviceConfig.IS_SUPPORT_CLASSIC = false;
                    BleDeviceConfig.IS_SUPPORT_CONTACT = false;
                    BleDeviceConfig.IS_SUPPORT_TEMPERATURE = false;
                    BleDeviceConfig.IS_SUPPORT_12_24_HOUR = false;
                    BleDeviceConfig.IS_SUPPORT_IMPERIAL = false;
                    BleDeviceConfig.IS_SUPPORT_MULTI_LANGUAGE = false;
                    BleDeviceConfig.IS_SUPPORT_BLOOD_OXYGEN = false;
                    BleDeviceConfig.IS_SUPPORT_WEATHER = false;
                    BleDeviceConfig.LanguageCodeList.clear();
                    BleDeviceConfig.LanguageCodeList.add(0);
                    BleDeviceConfig.LanguageCodeList.add(1);
                    BleDeviceConfig.IS_SUPPORT_DIAL_PUSH = false;
                    BleDeviceConfig.deviceResolutionRatio = 0;
                    BleDeviceConfig.IS_SUPPORT_WEATHER = false;
                    BleDeviceConfig.isSupportViber = false;
                    BleDeviceConfig.isShowHeartRate = true;
                    BleDeviceConfig.isShowBloodPressure = true;
                    BleDeviceConfig.isPushCall = false;
                    BleDeviceConfig.isSupportSOS = false;
                    BleDeviceConfig.isSupport200Contact = false;
                    BleDeviceConfig.isSupportZalo = false;
                    BleDeviceConfig.isSupportRaiseWake = true;
                    BleDeviceConfig.isSupportPair = false;
                    BleDeviceConfig.isSupportDeviceInfo = false;
                    BleDeviceConfig.isSDKDevice = false;
                    BleDeviceConfig.isTakeMedicine = false;
                    BleDeviceConfig.isDrinkWater = false;
                    BleDeviceConfig.isNewMsgPushSetting = false;
                    BleDeviceConfig.isWorkout = false;
                    BleDeviceConfig.isScanConnnect = false;
                    BleDeviceConfig.isOTA = false;
                    BleDeviceConfig.resolution = 0;
                    BleDeviceConfig.codeFormat = 0;
                    BleDeviceConfig.isShowGlu = true;
                    BleDeviceConfig.isSupport7Weather = false;
                    BleDeviceConfig.isSupportUserName = false;
                    BleDeviceConfig.isSupportDiyOnlineWpaper = false;
                    BleDeviceConfig.isSupportDiyRdefault = false;
                    BleDeviceConfig.is565Bmp = false;
                    BleDeviceConfig.is8Bytes = false;
                    BleDeviceConfig.binPreviewFlag = true;

                    BleDeviceConfig.isSedentaryRemind = false;
                    BleDeviceConfig.supportPaymentCode = false;
                    BleDeviceConfig.supportMacXor55 = false;
                    BleDeviceConfig.supportSocialCode = false;
                    BleDeviceConfig.supportVibrateDis = false;
                    BleDeviceConfig.is12HourUnit = 0;
                }
                // Runs only during the connect handshake. After 500 ms on writeThread, a non-SDK
                // device goes straight to IDLE. An SDK device sends the 0xF0 random key and
                // finishes when receiveData handles the 0xF0 and 0xF1 replies. Code format 8 also
                // queues the bind code.
                if (status == DataStatus.SYNCHRONIZE) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The handshake ends here; an SDK device's ends with its F1 reply
                            if (!BleDeviceConfig.isSDKDevice) status = DataStatus.IDLE;
                            ConnectStateNotifier.notifyConnectSuccess();
                            if (BleDeviceConfig.isSDKDevice) { // SDK device: send a random key
                                sendData(buildRandomKeyPacket());
                            }

                            if (BleDeviceConfig.codeFormat == 8) { // 设置BIND CODE
                                sendData(buildBindCodePacket());
                            }
                        }
                    }, 500);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onChange(String bleUuid, byte[] data) {
        LhzhLogger.info("NotifyWriteUtils - onChange UUID: " + bleUuid + "   data == " + HexUtils.toSpacedHex(data));
        if ("6E400003-B5A3-F393-E0A9-E50E24DCCA9F".equalsIgnoreCase(bleUuid)) {
            try {
                receiveData(data);
            } catch (Exception e) {
                e.printStackTrace();
                LhzhLogger.error("NotifyWriteUtils - dataHandle: " + e.toString());
            }
        } else if ("0000FF01-0000-1000-8000-00805F9B34FB".equalsIgnoreCase(bleUuid)) {
            OTANotifyWriteUtils.getInstance().onChange(data);
        } else if (BleUuids.OTA_5610_NOTIFY.equalsIgnoreCase(bleUuid)) {
            Cus5610OTANotifyWriteUtils.getInstance().onChange(data);
        }
    }

    public DataStatus getStatus() {
        return status;
    }

    /**
     * Returns the MD5 digest as upper-case hex. A missing MD5 provider is rethrown as a
     * RuntimeException.
     */
    public String md5Hex(byte[] src) {
        byte[] bs;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            bs = messageDigest.digest(src);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("NoSuchAlgorithmException", e);
        }

        String hash = HexUtils.formatHex(bs, false);
        return hash.toUpperCase();
    }

    /**
     * Frames are dropped while disconnected or in OTA mode. A non-null frame gets its checksum and
     * is queued, and null only posts another write attempt. Each call posts one writeRunnable, and
     * extra runs return early while a frame is in flight.
     */
    public void sendData(byte[] src) {
        if (!BleManager.getInstance().isConnect() || otaMode) return;
        if (src != null) writeQueue.add(insertChecksum(src));
        if (writeQueue.size() == 0) return;

        handler.post(writeRunnable);
        LhzhLogger.debug("NotifyWriteUtils - write: " + HexUtils.toSpacedHex(src));
    }

    /**
     * Called on disconnect, on any notify channel switch and after a failed chunk write. It does
     * not cancel a writeRunnable already posted, which then finds the queue empty and returns.
     */
    public void reset() {
        status = DataStatus.IDLE;
        handler.removeCallbacks(timeoutRunnable);
        writeBusy = false;
        writeQueue.clear();
        receiveBuffer = null;
    }

    @Override
    public void onConnectFail(BleException bleException) {
        ConnectStateNotifier.notifyConnectFail(bleException);
    }

    @Override
    public void onConnectSuccess() {
        // In DFU mode success is reported at once. Otherwise notify is enabled on the main
        // channel, and the handshake continues in onNotifySuccess.
        if (WriteCommandToBle.isDeviceDfu()) {
            ConnectStateNotifier.notifyConnectSuccess();
        } else {
            BleAdapterManager.getInstance().enableNotify("6E400001-B5A3-F393-E0A9-E50E24DCCA9F", "6E400003-B5A3-F393-E0A9-E50E24DCCA9F");
        }
    }

    @Override
    public void onDisConnected() {
        // The queue and reassembly state are cleared before listeners hear of the disconnect.
        reset();
        ConnectStateNotifier.notifyDisconnected();
    }

    @Override
    public void onNotifyFail(BleException bleException) {
    }

    @Override
    public void onNotifySuccess(String bleUUid) {
        if ("6E400003-B5A3-F393-E0A9-E50E24DCCA9F".equalsIgnoreCase(bleUUid)) {
            otaMode = false;
            reset();
            status = DataStatus.SYNCHRONIZE;
            BleManager.getInstance().readData("0000180A-0000-1000-8000-00805F9B34FB", "00002A27-0000-1000-8000-00805F9B34FB");
        } else if ("0000FF01-0000-1000-8000-00805F9B34FB".equalsIgnoreCase(bleUUid)) {
            otaMode = true;
            reset();
            OTANotifyWriteUtils.getInstance().setOTAReady();
        } else if (BleUuids.OTA_5610_NOTIFY.equalsIgnoreCase(bleUUid)) {
            otaMode = true;
            reset();
            Cus5610OTANotifyWriteUtils.getInstance().setOTAReady();
        }
    }

    @Override
    public void onStartConnect() {
        ConnectStateNotifier.notifyStartConnect();
    }
}
