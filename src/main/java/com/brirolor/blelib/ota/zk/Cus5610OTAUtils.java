/*
 * Drives a firmware update of one or more binary files over BLE, moving forward only when the
 * device answers through the OTAStateListener callbacks. The constructor registers for link and
 * OTA events, enables notifications after two seconds and arms a one-minute timeout that
 * onOTAReady cancels. The device first receives a partition table. Each file in pathList is then
 * queued in turn: group checksum commands first, then each 4K block's packets followed by that
 * block's checksum, then a whole-file checksum. Group answers decide which blocks are skipped, a
 * failed whole-file check resends the same file, and the last success sends a reboot command.
 */
package com.brirolor.blelib.ota.zk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import config.BleUuids;

import callback.BleConnectCallback;

import com.brirolor.blelib.BleManager;
import com.brirolor.blelib.bean.ByteBean;
import com.brirolor.blelib.bean.OtaBean;
import com.brirolor.blelib.bean.OtaUpdateInfo;
import com.brirolor.blelib.bean.PartitionTableBean;
import com.brirolor.blelib.bluetooth.BleAdapterManager;
import com.brirolor.blelib.exception.BleException;
import com.brirolor.blelib.listener.ConnectStateListener;

import ble.helper.LhzhLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Cus5610OTAUtils implements Cus5610OTANotifyWriteUtils.OTAStateListener, BleConnectCallback, ConnectStateListener {
    private static final String TAG = "Cus5610OTAUtils";
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String filePath;
    private byte[] fileBuffer;
    private String tipStr;
    private boolean isShowTip;
    private byte mMainCommandId;
    private byte mSecondCommandId;
    private Context mContext;
    private List<byte[]> sendByteList = new ArrayList<>();
    private int sendGroupNum = 0;
    private int sendPacNum = 0;
    private int progressNum = 0;
    private int progressTotal;
    private int fileCRC = 0;
    private boolean isOTAFinish = true;
    /**
     * Last block number covered by the group check most recently written; on40kCheckRst compares
     * queued block numbers against it to decide which entries to drop.
     */
    private int sendPackageNum;
    /**
     * Group checksum commands, one per ten blocks, each tagged with the number of the group's last
     * block.
     */
    private List<ByteBean> sendTen4kByteList = new ArrayList<>();
    /**
     * Data packets and per-block checks in send order, ending with the whole-file check tagged
     * Integer.MAX_VALUE so no block-number comparison ever drops it.
     */
    private List<ByteBean> sendFileByteList = new ArrayList<>();
    private List<OtaUpdateInfo.BinListBean> binList;

    private List<OtaBean> pathList;
    /**
     * Zero-based index into pathList of the file currently being sent.
     */
    private int binIndex = 0;
    private Callback callback;

    /**
     * Starts the update at once, so binList and pathList must be complete before construction;
     * pathList.get(0) is read once the partition table is accepted.
     */
    public Cus5610OTAUtils(Context mContext, List<OtaUpdateInfo.BinListBean> binList, List<OtaBean> pathList, Callback callback) {
        this.mContext = mContext;
        this.binList = binList;
        this.pathList = pathList;
        this.callback = callback;
        startOTA();

    }

    /**
     * Rebuilds both queues for one file and sets progressTotal; on a missing or empty file it
     * reports an error and returns with the queues left empty.
     */
    private void queueBinFile(OtaBean ota) {
        if (callback != null)
            callback.otaPart(binIndex + 1, pathList.size());
        sendTen4kByteList.clear();
        sendFileByteList.clear();
        byte[] mBuffer = null;
        // 文件buff
        try {
            File file = new File(ota.getFilePath());
            if (!file.exists()) {
                onOTAError();
                return;
            }

            FileInputStream fis = new FileInputStream(file);
            int fileLength = fis.available();
            mBuffer = new byte[fileLength];
            fis.read(mBuffer);
            fis.close();
            if (fileLength == 0) {
                onOTAError();
                return;
            }
            int ten4kCount;
            int dataLen = fileLength;
            // Number of 4096-byte blocks, rounded up: a 10000-byte file gives 3 blocks, the last
            // holding 1808 bytes.
            ten4kCount = (int) Math.ceil(dataLen / (double) 4096);
            byte[] groupChecksums = new byte[40];
            int ten4kIndex = 0;
            for (int ten4kNum = 0; ten4kNum < ten4kCount; ten4kNum++) {
                boolean isHas4k = !(dataLen < 4096);
                // A fresh zero-filled block, so a short last block is padded with zeros, which
                // leave its sum unchanged and are sent as well.
                byte[] data4K = new byte[1024 * 4];
                System.arraycopy(mBuffer, ten4kNum * 1024 * 4, data4K, 0, isHas4k ? 4096 : dataLen);
                dataLen -= 4096;
                int check4KCode = 0;
                // The block checksum is the sum of all 4096 bytes read as unsigned values, stored
                // big-endian in four bytes.
                for (int i = 0; i < 4096; i++) {
                    check4KCode += data4K[i] & 0xFF;
                }
                groupChecksums[ten4kIndex * 4] = (byte) (check4KCode >> 24);
                groupChecksums[ten4kIndex * 4 + 1] = (byte) (check4KCode >> 16);
                groupChecksums[ten4kIndex * 4 + 2] = (byte) (check4KCode >> 8);
                groupChecksums[ten4kIndex * 4 + 3] = (byte) check4KCode;
                ten4kIndex++;
                boolean groupQueued = false;
                // Ten checksums fill the 40-byte group; the command names the group's first block
                // (ten4kNum 9 gives block 0) and is tagged with its last block.
                if (ten4kIndex >= 10) {
                    ten4kIndex = 0;
                    groupQueued = true;
                    byte[] sendCheckData4K = Cus5610CommandUtils.generalSendBytes(Cus5610CommandUtils.FUN_4K_CHECK, 1, ten4kNum - 10 + 1, 0x00, groupChecksums);
                    sendTen4kByteList.add(new ByteBean(sendCheckData4K, ten4kNum, false));
                    groupChecksums = new byte[40];
                }
                if (!groupQueued) {
                    // A short final group is queued on the last block: 13 blocks leave ten4kIndex
                    // at 3 when ten4kNum is 12, so the group starts at block 10 and its unused
                    // checksum slots stay zero.
                    if (ten4kNum >= ten4kCount - 1) {
                        byte[] sendCheckData4K = Cus5610CommandUtils.generalSendBytes(Cus5610CommandUtils.FUN_4K_CHECK, 1, ten4kNum - ten4kIndex + 1, 0x00, groupChecksums);
                        sendTen4kByteList.add(new ByteBean(sendCheckData4K, ten4kNum, false));
                    }
                }

                // every 4k block is split into packets of (MTU - 14) bytes
                int packetRemain = 4096;
                int i = 0;
                while (packetRemain > 0) {
                    // Payload per packet is MTU minus 14 bytes; with an MTU of 247, a block
                    // becomes 17 packets of 233 bytes and one of 135.
                    int maxlen = BleAdapterManager.getInstance().getMtu() - 3 - 5 - 6;
                    int itemLen = packetRemain < maxlen ? packetRemain : maxlen;
                    byte[] bytes = new byte[itemLen];
                    // The source offset uses the same MTU - 14 step as maxlen, so the packets tile
                    // the block without gaps while the MTU stays the same during the loop.
                    System.arraycopy(data4K, i * (BleAdapterManager.getInstance().getMtu() - 14), bytes, 0, itemLen);
                    byte[] bs = Cus5610CommandUtils.generalSendBytes(ota.getSecondCommandId(), 1, ten4kNum, i, bytes);
                    sendFileByteList.add(new ByteBean(bs, ten4kNum, false));
                    packetRemain -= maxlen;
                    i++;
                }
                // The block's own check is queued right after its packets and flagged as the block
                // end, which is where sendFileByteListNext stops.
                byte[] sendCheckData4K = {(byte) (check4KCode >> 24), (byte) (check4KCode >> 16), (byte) (check4KCode >> 8), (byte) check4KCode};
                byte[] s4K = Cus5610CommandUtils.generalSendBytes(Cus5610CommandUtils.FUN_4K_CHECK, 1, ten4kNum, 0x00, sendCheckData4K);
                sendFileByteList.add(new ByteBean(s4K, ten4kNum, true));
            }
        } catch (IOException e) {
            e.printStackTrace();
            onOTAError();
            return;
        }
        // This whole-file checksum covers only the unpadded bytes; mBuffer is non-null here
        // because every failure path above returns.
        int totalCheckSum = 0;
        for (byte b : mBuffer) {
            totalCheckSum += b & 0xFF;
        }
        LhzhLogger.debug("totalCheckSum: " + totalCheckSum);
        byte[] sendCheckTotalData = {(byte) (totalCheckSum >> 24), (byte) (totalCheckSum >> 16), (byte) (totalCheckSum >> 8), (byte) totalCheckSum};

        byte[] bs1 = Cus5610CommandUtils.generalSendBytes(Cus5610CommandUtils.FUN_TOTAL_CHECK, 1, 0x00, 0x00, sendCheckTotalData);
        sendFileByteList.add(new ByteBean(bs1, Integer.MAX_VALUE, false));
        // progressTotal counts every queued entry, checks included, and is the base for the
        // progress percentage.
        progressTotal = sendFileByteList.size();
        LhzhLogger.debug("sendFileByteList: " + sendFileByteList.size());
    }

    private void getSendBuffer() {
        // 文件buff
        try {
            File file = new File(filePath);
            if (!file.exists()) {
                onOTAError();
                return;
            }
            try (FileInputStream fis = new FileInputStream(file)) {
                fileBuffer = new byte[fis.available()];
                fis.read(fileBuffer);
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
     * Progress is the share of this file's queue already consumed, e.g. 50 of 200 entries left
     * gives 75.
     */
    private void removeFirst() {
        sendFileByteList.remove(0);
        if (callback != null)
            callback.progress((int) ((1 - sendFileByteList.size() / (double) progressTotal) * 100));
    }

    /**
     * Sends the next group check and waits for on40kCheckRst; once no groups remain, it moves on
     * to block data.
     */
    private void sendTen4kByteNext() {
        if (sendTen4kByteList.size() == 0) {
            sendFileByteListNext();
        } else {
            sendPackageNum = sendTen4kByteList.get(0).getPackageNum();
            Cus5610OTANotifyWriteUtils.getInstance().write(sendTen4kByteList.get(0).getBytes());
            sendTen4kByteList.remove(0);
        }
    }


    /**
     * Writes entries from the head until one block-end check has gone out, so each call sends one
     * block and its checksum; the whole-file check is not a block end, so it goes out on the call
     * after the last block.
     */
    private void sendFileByteListNext() {
        LhzhLogger.debug("sendFileByteListNext: " + sendFileByteList.size());
        for (int i = 0, size = sendFileByteList.size(); i < size; i++) {

            ByteBean byteBean = sendFileByteList.get(0);
            byte[] bytes = byteBean.getBytes();
            Cus5610OTANotifyWriteUtils.getInstance().write(bytes);
            removeFirst();
            if (byteBean.isIs4kEnd()) {
                break;
            }
        }
    }

    private void sendData() {

    }

    /**
     * Packs nine bytes per bin: the partition id byte, then address and length, both big-endian;
     * three bins make a 27-byte payload sent in one FUN_PARTITION_DIST command.
     */
    private void sendPartitionTable() {
        List<PartitionTableBean> list = new ArrayList<>();
        for (OtaUpdateInfo.BinListBean bin : binList) {
            PartitionTableBean partitionTableBean = new PartitionTableBean(bin.getPart_id(), bin.getPart_addr(), bin.getPart_len());
            list.add(partitionTableBean);
        }
        byte[] sendData = new byte[list.size() * 9];
        for (int i = 0; i < list.size(); i++) {
            PartitionTableBean partitionTableBean = list.get(i);
            sendData[i * 9] = (byte) partitionTableBean.getMapping();
            sendData[i * 9 + 1] = (byte) (partitionTableBean.getHeadAddress() >> 24);
            sendData[i * 9 + 2] = (byte) (partitionTableBean.getHeadAddress() >> 16);
            sendData[i * 9 + 3] = (byte) (partitionTableBean.getHeadAddress() >> 8);
            sendData[i * 9 + 4] = (byte) (partitionTableBean.getHeadAddress());
            sendData[i * 9 + 5] = (byte) (partitionTableBean.getLength() >> 24);
            sendData[i * 9 + 6] = (byte) (partitionTableBean.getLength() >> 16);
            sendData[i * 9 + 7] = (byte) (partitionTableBean.getLength() >> 8);
            sendData[i * 9 + 8] = (byte) (partitionTableBean.getLength());
        }
        byte[] bytes = Cus5610CommandUtils.generalSendBytes(Cus5610CommandUtils.FUN_PARTITION_DIST, 1, 0x00, 0x00, sendData);
        Cus5610OTANotifyWriteUtils.getInstance().write(bytes);
    }

    /**
     * Registers this object with both the adapter and the notify/write helper, enables
     * notifications two seconds later and posts a 60-second onOTAError timeout that onOTAReady
     * cancels.
     */
    private void startOTA() {
        BleAdapterManager.getInstance().addListener(this);
        Cus5610OTANotifyWriteUtils.getInstance().setOTAStateListener(this);
        // 打开通知
        mHandler.postDelayed(() -> BleAdapterManager.getInstance().enableNotify(BleUuids.serviceUuid, BleUuids.notifyUuid, true), 2000);
        // 超时
        mHandler.postDelayed(this::onOTAError, 60 * 1000);
    }

    @Override
    public void onStartConnect() {

    }

    @Override
    public void onConnectFail(BleException exception) {

    }

    @Override
    public void onConnectSuccess() {

    }

    /**
     * A disconnect at any stage ends the update through the same error path.
     */
    @Override
    public void onDisConnected() {
        onOTAError();
    }

    @Override
    public void onNotifyFail(BleException exception) {

    }

    @Override
    public void onNotifySuccess(String bleUuid) {

    }

    @Override
    public void onOTAStart() {

    }

    @Override
    public void onOTAReady() {
        LhzhLogger.debug(" onOTAReady");
        // Clears the notify-enable and the 60-second timeout that startOTA posted.
        mHandler.removeCallbacksAndMessages(null);
        if (BleManager.getInstance().isConnect()) {
            Log.w(TAG, "getPeripheralMtu ========== " + BleAdapterManager.getInstance().getMtu());
            Cus5610OTANotifyWriteUtils.getInstance().setOTAStateListener(this);
            sendPartitionTable();
        } else {
            onOTAError();
            Toast.makeText(mContext, "请先连接设备", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onOTANext() {

    }

    /**
     * The first file is queued only after the device accepts the partition table.
     */
    @Override
    public void onPartitionDistSuccess() {
        queueBinFile(pathList.get(binIndex));
        sendTen4kByteNext();
    }

    @Override
    public void onPartTotalCheckRst(boolean isSuccess) {
        if (isSuccess) {//成功
            // Files go in pathList order; after the last one passes, the listener is removed and
            // the reboot command is written.
            if (binIndex < pathList.size() - 1) {
                binIndex++;
                queueBinFile(pathList.get(binIndex));
                sendTen4kByteNext();
            } else {
                //结束
                BleAdapterManager.getInstance().removeListener(this);
                Cus5610OTANotifyWriteUtils.getInstance().write(Cus5610CommandUtils.generalSendBytes(Cus5610CommandUtils.FUN_REBOOT, 0x01, 0x00, 0x00, new byte[]{}));
                if (callback != null) {
                    callback.OTAFinish();
                }
            }
        } else {
            // On failure the file's queues are rebuilt and the file is sent again.
            queueBinFile(pathList.get(binIndex));
            sendTen4kByteNext();
        }
    }

    @Override
    public void on40kCheckRst(byte b) {
        // 0xff means the whole group already matches, so every queued block up to the group's last
        // block is dropped and the next group check is sent.
        int result = b & 0xff;
        int size = sendFileByteList.size();
        if (result == 0xff) {
            // Together, the size > 1 guard and the MAX_VALUE tag keep the whole-file check in the
            // queue.
            if (size > 1) {
                LhzhLogger.debug("sendPackageNum: " + sendPackageNum + " size: " + size);
                for (int i = 0; i < size; i++) {
                    if (sendFileByteList.get(0).getPackageNum() <= sendPackageNum) {
                        removeFirst();
                    } else {
                        break;
                    }
                }
            }
            sendTen4kByteNext();
        } else {
            if (size > 1) {
                LhzhLogger.debug("sendPackageNum: " + (sendPackageNum / 10 * 10 - 1 + result) + " size: " + size);
                for (int i = 0; i < size; i++) {
                    // Any other value is an offset into the group, which starts at a multiple of
                    // ten (a short last group too); blocks up to its start - 1 + result are
                    // dropped, e.g. 10 - 1 + 3 = 12, and sending resumes after them.
                    if (sendFileByteList.get(0).getPackageNum() <= sendPackageNum / 10 * 10 - 1 + result) {
                        removeFirst();
                    } else {
                        break;
                    }
                }
            }
            // From here, sending switches to block data, and later blocks advance through
            // on4kCheckRst.
            sendFileByteListNext();
        }

    }

    @Override
    public void on4kCheckRst(byte b) {
        LhzhLogger.debug("on4kCheckRst: " + b);
        sendFileByteListNext();
    }

    /**
     * Reached from the timeout, a disconnect, a bad file or the helper. It cancels every pending
     * post, unregisters, reports failure and resets the write helper, then disables notifications
     * 200 ms later.
     */
    @Override
    public void onOTAError() {
        mHandler.removeCallbacksAndMessages(null);
        BleAdapterManager.getInstance().removeListener(this);
        LhzhLogger.error(" onOTAError");


        isOTAFinish = true;
        if (callback != null) {
            callback.OTAError();
        }
        Cus5610OTANotifyWriteUtils.getInstance().resetAll();
        mHandler.postDelayed(() -> BleAdapterManager.getInstance().enableNotify(BleUuids.serviceUuid, BleUuids.notifyUuid, false), 200);
    }

    @Override
    public void onOTAFinish() {

    }

    /**
     * otaPart receives the one-based file number and the file count; progress receives a 0 to 100
     * percentage for the current file.
     */
    public interface Callback {
        void otaPart(int index, int total);

        void progress(int progress);

        void OTAFinish();

        void OTAError();
    }

}
