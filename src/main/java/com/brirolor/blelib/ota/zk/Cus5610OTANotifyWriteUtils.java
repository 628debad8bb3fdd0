/*
 * Serializes command writes to the device and reassembles its notification replies. write queues
 * frames in commandList and posts sendRun on a private HandlerThread, which writes the head frame
 * only while no other write is in flight. onWrite removes that frame and moves on when the stack
 * reports success, or disconnects on failure. onChange passes notification bytes to dataHandle,
 * which joins fragments into one reply and forwards it by command code to the OTAStateListener or
 * the OTA upgrade listener. A pending timeoutRun disconnects the link unless a completed write or
 * reply clears it within ten seconds.
 */
package com.brirolor.blelib.ota.zk;

import android.os.Handler;
import android.os.HandlerThread;

import com.brirolor.blelib.BleManager;
import com.brirolor.blelib.bledata.BleDataProcessing;
import com.brirolor.blelib.bluetooth.BleAdapterManager;

import config.BleUuids;

import ble.helper.HexUtils;
import ble.helper.LhzhLogger;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Cus5610OTANotifyWriteUtils {

    private static final String TAG = "Cus5610OTANotifyWriteU";

    /**
     * Frames waiting to be written; the head frame stays in place until onWrite reports success.
     */
    private static         List<byte[]> commandList  = new ArrayList<>();
    /**
     * Reply being assembled, or null between replies; destPos counts the bytes gathered so far.
     */
    private static         byte[]       receiveBytes = null;
    private static Cus5610OTANotifyWriteUtils mInstance;
    /**
     * Any frame still unanswered after timeOut milliseconds ends the connection.
     */
    private static Runnable timeoutRun = () -> { // 超时处理
        LhzhLogger.error("OTA timeoutRun send timeout ------");
        BleAdapterManager.getInstance().disconnect(); // 超时处理
    };
    private        HandlerThread  handlerThread    = null;
    private        Handler        threadHandler    = null;
    private        OTAStateListener listener         = null;
    private        boolean        isSending        = false;   // 为写发送中
    private        int            destPos          = 0;       // 用于写，或读  （为写移动下标）
    private        int            timeOut          = 10 * 1000;
    /**
     * Largest frame sendRun writes in one piece; 20 until setDeviceMtu changes it.
     */
    private        int            deviceMtu        = 20;
    private        int            groupPacNum      = 1;
    private        int            sendInterval     = 500;     // 发送间隔

    /**
     * The write thread is started here and lives as long as the singleton.
     */
    private Cus5610OTANotifyWriteUtils(){
        handlerThread = new HandlerThread("writeThread");
        handlerThread.start();
        threadHandler = new Handler(handlerThread.getLooper());
    }

    /**
     * Runs on the write thread. isSending keeps a single frame outstanding at a time; frames
     * starting with ERROR_HEADER are written without arming the timeout, and every other frame
     * arms it.
     */
    private final Runnable sendRun    = () -> {
        try {
            if (isSending) return;
            if (commandList.size() == 0) return;  //待发送列表
            isSending = true; // 发送标志设置true
            byte[] currentRecord = commandList.get(0); //获取发送的指令
            if (currentRecord.length <= deviceMtu) { //判断是否需要分包
                BleManager.getInstance().writeData(currentRecord, BleUuids.WRITE_SERVICE_UUID, BleUuids.WRITE_CHARACTERISTIC_UUID); //发送
                if (currentRecord[0] == Cus5610CommandUtils.ERROR_HEADER) return;
            }
            threadHandler.postDelayed(timeoutRun, timeOut); // 超时
        } catch (Exception e) {
            e.printStackTrace();
        }
    };

    /**
     * Reassembles one reply: a new reply must start with ERROR_HEADER and is 9 header bytes plus
     * the payload length in byte 8; later notifications are appended until destPos reaches that
     * total. For example byte 8 = 6 means a 15-byte reply, so a 10-byte notification followed by a
     * 5-byte one completes it. A notification arriving while no reply is open and starting with
     * any other byte is dropped.
     */
    private void dataHandle(byte[] data) {
        if (data == null || data.length == 0) return;
        LhzhLogger.error("Cus5610OTANotifyWriteUtils dataHandle");
        if (receiveBytes == null) {
            if (data[0] == Cus5610CommandUtils.ERROR_HEADER) {
                if (data.length <= 3) {
                    LhzhLogger.debug("data invalid");
                    return;
                }
                String eInfo = "";
                // Byte 3 is a status code whose text is only logged; it does not stop the reply
                // from being assembled.
                switch (data[3]) {
                    case 1:
                        eInfo = "正确";
                        LhzhLogger.debug(eInfo);
                        break;
                    case 2:
                        eInfo = "头标识错误";
                        LhzhLogger.debug(eInfo);
                        break;
                    case 3:
                        eInfo = "校验和错误";
                        LhzhLogger.debug(eInfo);
                        break;
                    case 4:
                        eInfo = "协议版本号错误";
                        LhzhLogger.debug(eInfo);
                        break;
                    case 5:
                        eInfo = "数据长度错误";
                        LhzhLogger.debug(eInfo);
                        break;
                    case 6:
                        eInfo = "错误协议";
                        LhzhLogger.debug(eInfo);
                        break;
                    case 7:
                        eInfo = "4K校验错误";
                        LhzhLogger.debug(eInfo);
                        break;
                    case 8:
                        eInfo = "BLE连接断开";
                        LhzhLogger.debug(eInfo);
                        break;
                    case 9:
                        eInfo = "本地同步超时";
                        LhzhLogger.debug(eInfo);
                        break;
                    case 10:
                        eInfo = "要升级的固件大小超过限制";
                        LhzhLogger.debug(eInfo);
                        break;
                    default:
                        break;
                }
                receiveBytes = new byte[9 + (data[8] & 0xFF)];
                System.arraycopy(data, 0, receiveBytes, 0, data.length);
                destPos = data.length;
            }
        } else {
            int lastPos = destPos;
            destPos += data.length; // 赋值个数
            // A fragment that would run past the expected length is not copied.
            if (destPos <= receiveBytes.length) System.arraycopy(data, 0, receiveBytes, lastPos, data.length);
        }
        // A complete reply clears the timeout and the sending flag before dispatch, so the next
        // queued frame can go out.
        if (receiveBytes != null && destPos == receiveBytes.length) {
            resetStatus();
            destPos = 0; // 重置接收数，等待下次接收
            switch (receiveBytes[1]) {
                // The payload from byte 9 holds device type, device id, two OTA flags, the version
                // length and text, then the name length and text. The whole payload as uppercase
                // hex is stored in OtaConfig as the unique code and passed to the upgrade
                // listener's ready().
                case Cus5610CommandUtils.FUN_GET_FIRMWARE_OTA_INFO:
                    byte devType = receiveBytes[9];
                    byte devId = receiveBytes[10];
                    byte otaFlag = receiveBytes[11];
                    byte otaSubFlag = receiveBytes[12];
                    byte versionLen = receiveBytes[13];
                    byte[] version = new byte[versionLen & 0xff];
                    System.arraycopy(receiveBytes, 9 + 5, version, 0, versionLen & 0xff);
                    LhzhLogger.debug("version: "+new String(version, StandardCharsets.UTF_8));
                    byte proNameLen = receiveBytes[9 + 5 + (versionLen & 0xff)]; // 手环型号的字节长度
                    byte[] proName = new byte[proNameLen & 0xff];
                    System.arraycopy(receiveBytes, 15 + (versionLen & 0xff), proName, 0, proNameLen & 0xff);
                    LhzhLogger.debug("proName: "+new String(proName, StandardCharsets.UTF_8));
                    String otaUniqueCode = HexUtils.formatHex(Arrays.copyOfRange(receiveBytes,9,receiveBytes.length),false).toUpperCase();
                    OtaConfig.getInstance().setOtaUniqueCode(otaUniqueCode);
                    if(BleDataProcessing.getInstance().getOtaUpgradeListener()!=null){
                        BleDataProcessing.getInstance().getOtaUpgradeListener().ready(otaUniqueCode);
                    }
                    break;
                case Cus5610CommandUtils.FUN_PARTITION_DIST:
                    if (listener != null) listener.onPartitionDistSuccess();
                    break;
                case Cus5610CommandUtils.FUN_4K_CHECK:
                    if (listener != null) {
                        // A reply longer than 9 bytes goes to on40kCheckRst with its first payload
                        // byte; a 9-byte reply goes to on4kCheckRst with byte 8.
                        if (receiveBytes.length > 9) listener.on40kCheckRst(receiveBytes[9]);
                        else if (receiveBytes.length > 8) listener.on4kCheckRst(receiveBytes[8]);
                    }
                    break;
                case Cus5610CommandUtils.FUN_TOTAL_CHECK:
                    if (listener != null) {
                        // Byte 3 equal to 1, the status logged as correct, means the partition
                        // total check passed.
                        listener.onPartTotalCheckRst(receiveBytes[3] == 1);
                    }
                    break;
            }
            receiveBytes = null;
        }
    }

    /**
     * Creates the single instance on first use.
     */
    public static Cus5610OTANotifyWriteUtils getInstance() {
        if (mInstance == null) mInstance = new Cus5610OTANotifyWriteUtils();
        return mInstance;
    }

    /**
     * 重置发送状态
     * void
     */
    private void resetStatus() {
        // Called after a completed reply and after a successful write; it posts the next frame
        // when the queue is not empty.
        LhzhLogger.error("ota " + "resetStatus ------");
        threadHandler.removeCallbacks(timeoutRun); // 清除超时处理
        isSending = false; // 发送中 标志位
        if (commandList.size() > 0) write(null);
    }

    /**
     * 重置超时，用于发送分包时处理
     * void
     */
    private void resetTimeout() {
        // Restarts the ten-second timer from now.
        threadHandler.removeCallbacks(timeoutRun); // 清除超时处理
        threadHandler.postDelayed(timeoutRun, 10 * 1000); // 超时
    }

    public int getDeviceMtu() {
        return deviceMtu;
    }

    public int getGroupPacNum() {
        return groupPacNum;
    }

    public void onChange(byte[] value) {
        try {
            dataHandle(value);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * On success drops the head frame and sends the next one; on failure drops the connection
     * instead of retrying.
     */
    public synchronized void onWrite(boolean isSuccess) {
        if (isSuccess) {
            LhzhLogger.error("onWrite remove");
            if (commandList.size() > 0) commandList.remove(0);
            resetStatus(); // 重置 状态
        } else {
            BleAdapterManager.getInstance().disconnect();
        }
    }

    /**
     * Reports an incoming call to the listener as an OTA error.
     */
    public void phoneCall() {
        if (listener != null) listener.onOTAError();
    }

    /**
     * Drops every queued frame and any partial reply and cancels the timeout; the listener stays
     * set.
     */
    public void resetAll() {
        LhzhLogger.error("Cus5610OTANotifyWriteUtils resetAll-----------------");
        threadHandler.removeCallbacks(timeoutRun);
        isSending = false;
        commandList.clear();
        receiveBytes = null;
    }

    public void setDeviceMtu(int deviceMtu) {
        this.deviceMtu = deviceMtu;
    }

    public void setOTAReady() {
        if (listener != null) listener.onOTAReady();
    }

    public void setOTAStateListener(OTAStateListener listener) {
        this.listener = listener;
    }

    /**
     * Queues writeBytes (null only nudges the queue) and posts sendRun unless a frame is already
     * in flight or nothing is queued.
     */
    public synchronized void write(byte[] writeBytes) {
        if (writeBytes != null) commandList.add(writeBytes);
        if (isSending || commandList.size() == 0) return;
        threadHandler.post(sendRun); // 执行发送线程
    }

    /**
     * Callbacks from the writer to the upload driver; this class calls only onOTAReady,
     * onOTAError, onPartitionDistSuccess, on4kCheckRst, on40kCheckRst and onPartTotalCheckRst.
     */
    public interface OTAStateListener {

        void onOTAStart();

        void onOTANext();

        void onOTAReady();

        void onOTAFinish();

        void onOTAError();

        void onPartitionDistSuccess();

        void on4kCheckRst(byte flag);

        void on40kCheckRst(byte flag);

        void onPartTotalCheckRst(boolean isRst);
    }

}
