/*
 * Drives a file upload to a connected BLE device through OTANotifyWriteUtils. A constructor loads
 * the bytes, either from a file path or from a given buffer that may be decoded and trimmed.
 * startOTA then registers this object as the connection and OTA-state listener, switches
 * notification channels and arms a 60-second failure timer. The writer calls back in order:
 * onOTAReady sends the start command, onOTAStart splits the buffer into packets and sends the
 * first group, each onOTANext sends another group or finally the file CRC, and onOTAFinish or
 * onOTAError ends the run. The fields fileCRC, sendByteList, sendGroupNum and progressNum carry
 * state between these calls.
 */
package com.brirolor.blelib.ota;

import android.os.Handler;
import android.os.Looper;

import callback.BleConnectCallback;

import com.brirolor.blelib.BleDeviceConfig;
import com.brirolor.blelib.BleManager;
import com.brirolor.blelib.bean.WatchFaceBean;
import com.brirolor.blelib.bluetooth.BleAdapterManager;
import com.brirolor.blelib.exception.BleException;

import ble.helper.HexUtils;
import ble.helper.LhzhLogger;
import ble.helper.PrefsUtils;
import ble.helper.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OTAUtils implements  OTANotifyWriteUtils.OTAStateListener, BleConnectCallback {

    /**
     * Main-thread handler for the delayed notify switches and the 60-second timeout; onOTAError
     * and onOTAReady clear every pending message on it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private byte[]                                          fileBuffer        = null;
    /**
     * Packets not yet sent, in file order; sendData always takes from the head and removes each
     * packet once it is written.
     */
    private List<byte[]>                                    sendByteList      = new ArrayList<>();
    /**
     * Groups still to send; onOTANext sends the file CRC instead of data once this reaches 0.
     */
    private int                                             sendGroupNum      = 0;
    private int                                             sendPacNum        = 0;
    /**
     * Packets written so far, used with sendPacNum for the progress percentage.
     */
    private int                                             progressNum       = 0;
    /**
     * Running CRC-8 over every data byte of the upload, reset in onOTAStart; only its low 8 bits
     * are sent.
     */
    private int                                             fileCRC           = 0;
    /**
     * False only from onOTAStart until onOTAFinish or onOTAError sets it back.
     */
    private boolean                                         isOTAFinish       = true;
    private Callback                                        callback; // 回调
    private String                                          filePath;
    private byte                                            mMainCommandId;
    private byte                                            mSecondCommandId;

    /**
     * Reads the whole file at filePath and starts the upload, or reports an error at once if the
     * file is missing, unreadable or empty.
     */
    public OTAUtils(byte mainCommandId, byte secondCommandId, String filePath, Callback callback) {
        mMainCommandId = mainCommandId;
        mSecondCommandId = secondCommandId;
        this.filePath = filePath;
        this.callback = callback;
        getSendBuffer();
    }

    public OTAUtils(byte mainCommandId, byte secondCommandId, byte[] fileBuffer, Callback callback) {
        mMainCommandId = mainCommandId;
        mSecondCommandId = secondCommandId;
        // With code format 8 the bytes are read as UTF-8 text and turned back into binary by
        // StringUtils.decodeBytes; any other format uses the buffer as given.
        if (BleDeviceConfig.codeFormat == 8) {
            this.fileBuffer = StringUtils.decodeBytes(new String(fileBuffer, StandardCharsets.UTF_8));

            LhzhLogger.debug("File length: " + this.fileBuffer.length);
            if (!BleDeviceConfig.binPreviewFlag) {
                try {
                    //deviceInfo 位置
                    int pos = (0xff&this.fileBuffer[16])-(0xff&this.fileBuffer[17])-1;//从0开始
                    // Bytes 16 and 17 give the index of a 20-byte device-info record, and the size
                    // is read from bytes 22 to 25 of that record, passed to bytesToInt in the
                    // order 25, 24, 23, 22. For example byte 16 = 5 and byte 17 = 2 give pos = 2 *
                    // 20 = 40, so the size comes from bytes 62 to 65.
                    pos *=20;//一个包长度20
                    //按 size 截取文件
                    int size = HexUtils.bytesToInt(this.fileBuffer[pos+25], this.fileBuffer[pos+24],
                            this.fileBuffer[pos+23], this.fileBuffer[pos+22]);
                    // A size that is not positive or not smaller than the buffer keeps the whole
                    // buffer; otherwise only the first size bytes are kept.
                    if(size<=0 || size>=this.fileBuffer.length){
                        this.fileBuffer = Arrays.copyOfRange(this.fileBuffer, 0,this.fileBuffer.length);
                    }else{
                        this.fileBuffer = Arrays.copyOfRange(this.fileBuffer, 0,size);
                    }
                    LhzhLogger.debug("File2 length: " + this.fileBuffer.length);

                } catch (Exception ex) {
                    // A record index outside the buffer throws here and leaves the decoded buffer
                    // untrimmed.
                    ex.printStackTrace();
                }
            }
        } else {
            this.fileBuffer = fileBuffer;
        }
        this.callback = callback;
        // This error path runs before startOTA, so the listeners have not been registered yet.
        if (this.fileBuffer == null || this.fileBuffer.length == 0) {
            onOTAError();
            return;
        }

        // A saved watch-face setting caps the upload at its default dial size; without a saved
        // setting there is no cap.
        WatchFaceBean watchFaceBean = PrefsUtils.getObject(BleManager.getInstance().getContext(), "SHAREDPREFERENCES_KEY_WATCH_FACE_SETTING", WatchFaceBean.class);

        if (watchFaceBean != null) {
            if (this.fileBuffer.length > watchFaceBean.getDefaultDialSize()) {
                LhzhLogger.error("dial_size_max: " + watchFaceBean.getDefaultDialSize());
                onOTAError();
                return;
            }
        }
        startOTA();
    }

    /**
     * Sizes the buffer by available() and fills it with a single read, then starts the upload, or
     * reports an error when the file is missing, empty or fails to read.
     */
    private void getSendBuffer() {
        try {
            File file = new File(filePath);
            if (!file.exists()) {
                onOTAError();
                return;
            }

            try (FileInputStream inputStream = new FileInputStream(file)) {
                fileBuffer = new byte[inputStream.available()];
                inputStream.read(fileBuffer);
            }
        } catch (IOException e) {
            e.printStackTrace();
            fileBuffer = null;
        }

        if (fileBuffer == null || fileBuffer.length == 0) {
            onOTAError();
            return;
        }

        startOTA();
    }

    /**
     * Sends one group: groupPacNum packets while more than one group remains, otherwise every
     * remaining packet. Each packet is folded into both the group CRC and the file CRC, prefixed
     * with 0xD6, written and removed from the list; then progress is reported and the group CRC
     * command is written. For example 53 packets with groupPacNum 10 give 6 groups, the last
     * carrying the 3 left over.
     */
    private void sendData() {
        int     transmitNum = sendGroupNum > 1 ? OTANotifyWriteUtils.getInstance().getGroupPacNum() : sendByteList.size();
        int     sysCRC = 0;
        for (int i = 0; i < transmitNum; i++) {
            byte[] sendBytes = sendByteList.get(0);
            for (byte sendByte : sendBytes) {
                sysCRC ^= sendByte;
                fileCRC ^= sendByte;

                // CRC-8，多项式 0x31
                for (int k = 0; k < 8; k++) {
                    // Both CRCs share one MSB-first bit loop; bits that build up above bit 7 of
                    // the int never shift back into the low byte that is sent.
                    int fileHighBit = fileCRC & 0x80;
                    fileCRC <<= 1;
                    if (fileHighBit != 0) {
                        fileCRC ^= 0x31;
                    }
                    int sysHighBit = sysCRC & 0x80;
                    sysCRC <<= 1;
                    if (sysHighBit != 0) {
                        sysCRC ^= 0x31;
                    }
                }
            }
            // One extra byte holds the 0xD6 marker, which is why onOTAStart cuts packets one byte
            // shorter than the MTU.
            byte[] subpackage = new byte[sendBytes.length+1];
            subpackage[0] = (byte) 0xD6;//分包标识
            System.arraycopy(sendBytes, 0, subpackage, 1, sendBytes.length);
            OTANotifyWriteUtils.getInstance().write(subpackage);
            sendByteList.remove(0);
            progressNum++;
        }

        if (callback != null) {
            // Dividing by sendPacNum + 1 keeps the value below 100 while data is sent; for example
            // 10 of 10 packets gives 10 / 11 * 100 = 90.
            double pro = (progressNum / (double) (sendPacNum+1)) * 100;
            callback.progress((int) pro);
        }
        OTANotifyWriteUtils.getInstance().write(OTACommandUtils.getCRCBytes(mMainCommandId, mSecondCommandId, OTACommandUtils.GROUP_CRC, (byte) (sysCRC & 0xff)));
        sendGroupNum = sendGroupNum - 1;
    }

    /**
     * Turns off notifications on the 6E400001 service at once, turns on the FF00/FF01 channel
     * after 2 seconds, and fails the run after 60 seconds unless onOTAReady clears that timer
     * first.
     */
    private void startOTA() {
        LhzhLogger.debug("OTAUtils - startOTA()");
        BleAdapterManager.getInstance().addListener(this);
        OTANotifyWriteUtils.getInstance().setOTAStateListener(this);
        BleAdapterManager.getInstance().enableNotify("6E400001-B5A3-F393-E0A9-E50E24DCCA9F", "6E400003-B5A3-F393-E0A9-E50E24DCCA9F", false);
        mHandler.postDelayed(() -> BleAdapterManager.getInstance().enableNotify("0000FF00-0000-1000-8000-00805F9B34FB", "0000FF01-0000-1000-8000-00805F9B34FB"), 2000L);
        mHandler.postDelayed(this::onOTAError, 60 * 1000L);
    }

    public boolean isOTAFinish() {
        return isOTAFinish;
    }

    @Override
    public void onConnectFail(BleException exception) {
    }

    @Override
    public void onConnectSuccess() {
    }

    @Override
    public void onDisConnected() {
        // Losing the connection at any stage ends the run as an error.
        onOTAError();
    }

    @Override
    public void onNotifyFail(BleException exception) {
    }

    @Override
    public void onNotifySuccess(String bleUuid) {
    }

    /**
     * Clears every pending handler message, reports OTAError once (the callback is dropped
     * afterwards) and resets the writer. When still connected it switches from the FF01
     * notifications back to the 6E400003 ones after 1 and 2 seconds; when disconnected it only
     * unregisters.
     */
    @Override
    public void onOTAError() {
        mHandler.removeCallbacksAndMessages(null);
        isOTAFinish = true;
        if (callback != null) {
            callback.OTAError();
            callback = null;
        }
        OTANotifyWriteUtils.getInstance().resetAll();
        if (!BleManager.getInstance().isConnect()) {
            BleAdapterManager.getInstance().removeListener(this);
            return;
        }
        mHandler.postDelayed(() -> {
            BleAdapterManager.getInstance().removeListener(this);
            BleAdapterManager.getInstance().enableNotify("0000FF00-0000-1000-8000-00805F9B34FB", "0000FF01-0000-1000-8000-00805F9B34FB", false);
        }, 1000L);
        mHandler.postDelayed(() -> //监听通知接口
                BleAdapterManager.getInstance().enableNotify("6E400001-B5A3-F393-E0A9-E50E24DCCA9F", "6E400003-B5A3-F393-E0A9-E50E24DCCA9F"), 2000L);
    }

    /**
     * Reports success once, then either writes the reboot command or, for dial uploads (CMD_DIAL),
     * switches notifications back the same way onOTAError does.
     */
    @Override
    public void onOTAFinish() {
        isOTAFinish = true;
        BleAdapterManager.getInstance().removeListener(this);
        OTANotifyWriteUtils.getInstance().resetAll();

        if (callback != null) {
            callback.OTAFinish();
            callback = null;
        }
        if (mMainCommandId != OTACommandUtils.CMD_DIAL) {
            OTANotifyWriteUtils.getInstance().write(OTACommandUtils.rebootDevice(mMainCommandId, mSecondCommandId));
        } else {
            mHandler.postDelayed(() -> {
                BleAdapterManager.getInstance().removeListener(this);
                BleAdapterManager.getInstance().enableNotify("0000FF00-0000-1000-8000-00805F9B34FB", "0000FF01-0000-1000-8000-00805F9B34FB", false);
            }, 1000L);
            mHandler.postDelayed(() -> BleAdapterManager.getInstance().enableNotify("6E400001-B5A3-F393-E0A9-E50E24DCCA9F", "6E400003-B5A3-F393-E0A9-E50E24DCCA9F"), 2000L);
        }
    }

    /**
     * Called when the device accepts a group: sends the next group, or the file CRC once
     * sendGroupNum has reached 0.
     */
    @Override
    public void onOTANext() {
        if (sendGroupNum == 0) {
            OTANotifyWriteUtils.getInstance().write(OTACommandUtils.getCRCBytes(mMainCommandId, mSecondCommandId, OTACommandUtils.FILE_CRC, (byte) (fileCRC & 0xff)));
        } else {
            sendData();
        }
    }

    /**
     * Cancels the 60-second timer and any pending notify switch, then sends the start command
     * carrying the MTU and the file length, or fails if the link is gone.
     */
    @Override
    public void onOTAReady() {
        mHandler.removeCallbacksAndMessages(null);
        if (BleManager.getInstance().isConnect()) {
            OTANotifyWriteUtils.getInstance().setOTAStateListener(this);
            OTANotifyWriteUtils.getInstance().write(OTACommandUtils.startOTA(mMainCommandId, mSecondCommandId, OTACommandUtils.START_OTA, BleAdapterManager.getInstance().getMtu(), fileBuffer.length));
        } else {
            onOTAError();
        }
    }

    /**
     * Resets the run state and splits fileBuffer into packets of getDeviceMtu() - 1 bytes. For
     * example 1000 bytes with an MTU of 20 give 19-byte packets and ceil(1000 / 19) = 53 packets,
     * the last holding 1000 % 19 = 12 bytes; with groupPacNum 10 that makes 6 groups. The first
     * group is sent at once.
     */
    @Override
    public void onOTAStart() {
        if (fileBuffer == null) {
            return;
        }
        fileCRC = 0;
        isOTAFinish = false;
        sendByteList.clear();
        progressNum = 0;
        if (callback != null) {
            callback.progress(0);
        }

        //切割
        int    deviceMtu = OTANotifyWriteUtils.getInstance().getDeviceMtu() - 1;
        double pacNum    = ((double) fileBuffer.length) / deviceMtu;
        sendPacNum = (int) Math.ceil(pacNum);
        sendGroupNum = (int) Math.ceil((double) sendPacNum / OTANotifyWriteUtils.getInstance().getGroupPacNum());

        LhzhLogger.warn("deviceMtu ========== " + (deviceMtu + 1) + "  sendPacNum " + sendPacNum);
        for (int i = 0; i < sendPacNum; i++) {
            byte[] data = null;
            if (i == (sendPacNum - 1)) {
                // 余数为0时取整包长度
                int remainderNum = (fileBuffer.length % deviceMtu == 0 ? deviceMtu : fileBuffer.length % deviceMtu);
                data = new byte[remainderNum];
                System.arraycopy(fileBuffer, i * deviceMtu, data, 0, remainderNum);
            } else {
                data = new byte[deviceMtu];
                System.arraycopy(fileBuffer, i * deviceMtu, data, 0, deviceMtu);
            }
            sendByteList.add(data);
        }
        sendData();
    }

    @Override
    public void onStartConnect() {
    }

    /**
     * Each run delivers progress 0, then progress after every group, then at most one of OTAFinish
     * or OTAError, because the callback is cleared after either.
     */
    public interface Callback {
        // OTA进度回调
        void progress(int progress);

        // OTA成功回调
        void OTAFinish();

        // OTA失败回调
        void OTAError();
    }

}
