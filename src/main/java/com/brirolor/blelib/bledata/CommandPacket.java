package com.brirolor.blelib.bledata;

import ble.helper.CommandFrame;

/**
 * Builds the frames sent to the watch; NotifyWriteUtils.sendData inserts the checksum at index 3.
 */
public class CommandPacket {

    /**
     * DF frame: header, 2-byte length, main command, sequence, key, 2-byte data length, data.
     * A null data gives a frame without data.
     */
    public static byte[] buildPacket(byte mainCommand, byte key, byte[] data) {
        // With no data, the frame carries no data part at all.
        if (data == null) return CommandFrame.buildFrame(mainCommand, key);
        return CommandFrame.buildFrameWithData(mainCommand, key, data);
    }

    /**
     * FD reply to a frame from the watch: header, length, main command, key, error code and the
     * success flag (1 = success).
     */
    public static byte[] buildAck(byte mainCommand, byte key, byte error, byte success) {
        // Length 0x0005 counts the five bytes after it: mainCommand, key, 0x00, error and success.
        return new byte[]{(byte) 0xFD, 0x00, 0x05, mainCommand, key, 0x00, error, success};
    }
}
