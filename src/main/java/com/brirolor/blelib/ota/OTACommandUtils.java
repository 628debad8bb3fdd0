/*
 * Builds OTA command frames to be written to the device. Every public builder forwards to
 * generalSendBytes, which lays out the frame. A frame has an eight-byte header, then the payload,
 * then one trailing checksum byte.
 */
package com.brirolor.blelib.ota;

public class OTACommandUtils {

    public static final byte DATA_HEADER = (byte) 0xD5;

    public static final byte ERROR_HEADER = (byte) 0xD6;

    public static final int DEVICE_VERSION = 0x00;

    public static final byte START_OTA = 0x01;

    public static final byte GROUP_CRC = 0x02;

    public static final byte FILE_CRC = 0x03;

    public static final byte DEVICE_REBOOT = 0x04;

    public static final byte CMD_DIAL = 0x05;

    public static final byte DIAL_DEFAULT = 0x01;

    public static byte[] getCRCBytes(byte bank, byte subBank, byte command, byte crc) {
        return generalSendBytes(bank, subBank, command, new byte[] {crc});
    }

    /**
     * A reboot frame has no payload, so it is 9 bytes long with a payload length of zero.
     */
    public static byte[] rebootDevice(byte bank, byte subBank) {
        return generalSendBytes(bank, subBank, DEVICE_REBOOT, null);
    }

    /**
     * groupNum is packed big-endian into two bytes and fileSize into four bytes. For example,
     * groupNum 300 becomes 0x01 0x2C, making a 15-byte frame.
     */
    public static byte[] startOTA(byte bank, byte subBank, byte command, int groupNum, int fileSize) {
        return generalSendBytes(bank, subBank, command, new byte[] {
                (byte) (groupNum >> 8),
                (byte) (groupNum & 0xFF),
                (byte) (fileSize >> 24),
                (byte) (fileSize >> 16),
                (byte) (fileSize >> 8),
                (byte) (fileSize & 0xFF)
        });
    }

    /**
     * The frame is 9 bytes plus the payload length. Bytes 0 to 3 hold the header, bank, subBank
     * and command, and bytes 4 and 5 are zero. Bytes 6 and 7 hold the big-endian payload length,
     * the payload starts at byte 8, and the last byte is the checksum.
     */
    private static byte[] generalSendBytes(byte bank, byte subBank, byte command, byte[] payload) {
        int sendLength = 9;
        if (payload != null) {
            sendLength += payload.length;
        }

        byte[] sendBytes = new byte[sendLength];
        sendBytes[0] = DATA_HEADER;
        sendBytes[1] = bank;
        sendBytes[2] = subBank;
        sendBytes[3] = command;
        sendBytes[4] = 0x00;
        sendBytes[5] = 0x00;

        int payloadLength = sendLength - 9;
        sendBytes[6] = (byte) (payloadLength >> 8);
        sendBytes[7] = (byte) (payloadLength & 0xFF);

        if (payload != null) {
            System.arraycopy(payload, 0, sendBytes, 8, payload.length);
        }

        // The last byte is still zero while it is summed, so it does not affect the checksum.
        // Adding signed bytes gives the same low eight bits as an unsigned sum, because
        // two's-complement addition agrees modulo 256.
        int sum = 0;
        for (int i = 0; i < sendLength; i++) {
            sum +=  sendBytes[i];
        }
        sendBytes[sendLength - 1] = (byte) (sum & 0xFF);
        return sendBytes;
    }
}
