/*
 * Sends OTA frames to the device one at a time and reassembles the device's notified replies.
 * write adds a frame to the shared static commandList and posts sendRun on a private
 * HandlerThread. sendRun waits sendInterval, writes the head frame and arms timeoutRun. A
 * successful onWrite, or a fully assembled reply, reaches resetStatus, which disarms the timeout,
 * removes the head frame and posts the next send. The 0x81 reply sets the MTU, interval, group
 * size and timeout used for later sends. The 0x82 and 0x83 replies are reported through
 * OTAStateListener.
 */
package com.brirolor.blelib.ota;

import android.os.Handler;
import android.os.HandlerThread;

import com.brirolor.blelib.bluetooth.BleAdapterManager;

import ble.helper.LhzhLogger;

import java.util.ArrayList;
import java.util.List;

public class OTANotifyWriteUtils {

    private static OTANotifyWriteUtils mInstance;
    /**
     * This queue is shared through static fields; index 0 is the frame currently being sent.
     */
    private static List<byte[]> commandList = new ArrayList<>();
    private static byte[] receiveBytes = null;
    /**
     * This flag is set by sendRun and cleared by resetStatus or resetAll; while it is true, no new
     * send starts.
     */
    private static boolean isSending = false;
    /**
     * Runs timeOut ms after a frame is sent unless resetStatus or resetAll removes it first.
     */
    private static Runnable timeoutRun = () -> {
        LhzhLogger.debug("OTANotifyWriteUtils - timeoutRun");
        BleAdapterManager.getInstance().cancelSend();
    };

    private HandlerThread handlerThread = null;
    private Handler threadHandler = null;
    private OTAStateListener listener = null;

    /**
     * Counts the reply bytes assembled so far into receiveBytes.
     */
    private int destPos = 0;

    /**
     * timeOut, deviceMtu, groupPacNum and sendInterval keep these defaults until a 0x81 reply
     * overwrites them.
     */
    private int timeOut = 10000;

    /**
     * sendRun only writes frames whose length is no more than this value.
     */
    private int deviceMtu = 20;
    private int groupPacNum = 1;
    private int sendInterval = 500;

    private final Runnable sendRun = () -> {
        try {
            // Several sendRun posts can be queued, so this check stops a second one from starting
            // while a frame is in flight.
            if(isSending || commandList.size() == 0) {
                return;
            }

            isSending = true;

            // The sleep runs on the handler thread and spaces consecutive writes sendInterval ms
            // apart.
            Thread.sleep(sendInterval);
            byte[] writeByte = commandList.get(0);
            if(writeByte.length <= deviceMtu) {
                this.writeData(writeByte, "0000FF00-0000-1000-8000-00805F9B34FB", "0000FF02-0000-1000-8000-00805F9B34FB");
                // A frame that starts with ERROR_HEADER is removed from the queue right after it
                // is written, instead of waiting for a reply or the timeout.
                if(writeByte[0] == OTACommandUtils.ERROR_HEADER) {
                    this.resetStatus();
                    return;
                }
            }
            threadHandler.postDelayed(timeoutRun, timeOut);

        } catch (Exception e) {
            e.printStackTrace();
        }
    };


    /**
     * The dedicated looper keeps the sleep in sendRun and the timeout callback off the caller's
     * thread.
     */
    private OTANotifyWriteUtils() {
        handlerThread = new HandlerThread("writeThread");
        handlerThread.start();
        threadHandler = new Handler(handlerThread.getLooper());
    }

    private void dataHandle(byte[] data) {
        if(data == null || data.length == 0) {
            return;
        }

        if(receiveBytes == null) {
            if(data[0] == OTACommandUtils.DATA_HEADER) {
                // Bytes 6 and 7 are needed to read the frame length.
                if(data.length < 8) {
                    return;
                }
                // The length uses the same layout as generalSendBytes. For example, bytes 6 and 7
                // equal to 0x00 0x05 give a 14-byte frame.
                int len = 9 + ((data[6] & 0xFF) << 8) + (data[7] & 0xFF);
                receiveBytes = new byte[len];
                // The first fragment may already hold the whole frame; any bytes beyond the
                // computed length are dropped.
                int copyLen = Math.min(data.length, len);
                System.arraycopy(data, 0, receiveBytes, 0, copyLen);
                destPos = copyLen;
            } else if (data[0] == OTACommandUtils.ERROR_HEADER) {
                if(listener != null) {
                    listener.onOTAError();
                }

            }

        } else {
            // Continuation fragments are appended starting at destPos.
            int lastPos = destPos;
            destPos += data.length;
            if(destPos <= receiveBytes.length) {
                System.arraycopy(data, 0, receiveBytes, lastPos, data.length);
            }

        }
        if(receiveBytes != null && destPos == receiveBytes.length) {
            // A complete reply removes the head frame from the queue and triggers the next send.
            resetStatus();
            destPos = 0;
            // responses carry the request command with the high bit set
            switch (receiveBytes[3]) {
                case (byte) 0x81:
                    // A 0x81 reply must reach byte 13 to carry all four parameters.
                    if(receiveBytes.length < 14) {
                        receiveBytes = null;
                        if(listener != null) {
                            listener.onOTAError();
                        }
                        return;
                    }
                    // The MTU and the interval are big-endian 16-bit values. For example, bytes 8
                    // to 11 of 0x00 0xF4 0x01 0x2C give deviceMtu 244 and sendInterval 300 ms.
                    deviceMtu = ((receiveBytes[8] & 0xFF) << 8) + (receiveBytes[9] & 0xFF);
                    sendInterval = ((receiveBytes[10] & 0xFF) << 8) + (receiveBytes[11] & 0xFF);

                    if(sendInterval == 0) {
                        sendInterval = 300;
                    }

                    groupPacNum = receiveBytes[12];

                    // The timeout is byte 13 times five seconds, in ms; for example, 4 gives
                    // 20000.
                    timeOut = receiveBytes[13] * 5 * 1000;

                    LhzhLogger.error("OTA ========== 从端单帧字节数: " + deviceMtu + " 发送间隔: " + sendInterval + " 每组帧数: " + groupPacNum + " 超时时间: " + timeOut);

                    if(listener != null) {
                        listener.onOTAStart();
                    }
                    break;
                case (byte) 0x82:
                    if(listener != null) {
                        // For the 0x82 and 0x83 replies, byte 5 equal to zero means success.
                        if(receiveBytes[5] != 0) {
                            listener.onOTAError();
                        } else {
                            listener.onOTANext();
                        }
                    }
                    break;
                case (byte) 0x83:
                    if(listener != null) {
                        if(receiveBytes[5] != 0) {
                            listener.onOTAError();
                        } else {
                            listener.onOTAFinish();
                        }
                    }
                    break;
            }

            // receiveBytes is cleared so that the next notification starts a new frame.
            receiveBytes = null;
        }

    }

    /**
     * The instance and its HandlerThread are created on the first call.
     */
    public static OTANotifyWriteUtils getInstance() {
        if(mInstance == null)
            mInstance = new OTANotifyWriteUtils();
        return mInstance;
    }

    public int getDeviceMtu() {
        return deviceMtu;
    }

    public int getGroupPacNum() {
        return groupPacNum;
    }

    public void onChange(byte[] value) {
        dataHandle(value);
    }

    private void handleAck(byte[] data) {
        byte subBand = data[4];
        byte payload = data[6];
    }

    /**
     * On success resetStatus removes the head and starts the next frame.
     */
    public void onWrite(boolean status) {
        if(status) {
            resetStatus();
        } else {
            // A failed write asks BleAdapterManager to cancel the send, and the queue is left
            // unchanged.
            BleAdapterManager.getInstance().cancelSend();
        }
    }

    /**
     * The head frame is removed only here and in resetAll. If frames remain, write(null) posts
     * sendRun without adding anything to the queue.
     */
    private void resetStatus() {
        threadHandler.removeCallbacks(timeoutRun);
        isSending = false;
        if(commandList.size() > 0) {
            commandList.remove(0);
        }
        if(commandList.size() > 0) {
            write(null);
        }
    }

    public void phoneCall() {
        if(listener != null) {
            listener.onOTAError();
        }
    }

    /**
     * Discards every queued frame, any partial reply and the pending timeout.
     */
    public void resetAll() {
        threadHandler.removeCallbacks(timeoutRun);
        isSending = false;
        commandList.clear();
        receiveBytes = null;
    }

    private void resetTimeout() {
        threadHandler.removeCallbacks(timeoutRun);
        threadHandler.postDelayed(timeoutRun, 10000);
    }

    /**
     * The method is synchronized so that adding to the queue and checking isSending do not
     * interleave between callers.
     */
    public synchronized void write(byte[] writeByte) {
        if(writeByte != null) {
            commandList.add(writeByte);
        }
        if(isSending || commandList.size() == 0) {
            return;
        }
        threadHandler.post(sendRun);
    }

    /**
     * Returns false without writing when there is no GATT connection; otherwise it returns the
     * adapter's write result.
     */
    public boolean writeData(byte[] dataValue, String serviceUUid, String charUUid){
        if(BleAdapterManager.getInstance().getBluetoothGatt() == null){
            return false;
        }
        return BleAdapterManager.getInstance().
                writeCharacteristic(serviceUUid, charUUid,dataValue);
    }

    public void setOTAStateListener(OTAStateListener listener) {
        this.listener = listener;
    }

    public void setOTAReady() {
        if(listener != null) {
            listener.onOTAReady();
        }
    }

    /**
     * This value limits frame writes until the next 0x81 reply overwrites it.
     */
    public void setDeviceMtu(int deviceMtu) {
        this.deviceMtu = deviceMtu;
    }

    public interface OTAStateListener {
        // 准备升级
        public void onOTAReady();
        // 升级开始
        public void onOTAStart();
        // 升级出错
        public void onOTAError();
        // 升级下一组帧
        public void onOTANext();
        // 升级完成
        public void onOTAFinish();
    }

}
