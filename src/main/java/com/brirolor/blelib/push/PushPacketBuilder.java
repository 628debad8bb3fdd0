package com.brirolor.blelib.push;

import com.brirolor.blelib.SetCallbackStatus;

import ble.helper.CommandFrame;
import ble.helper.LhzhLogger;

import java.nio.charset.StandardCharsets;

/**
 * Builder class for creating push notification packets for Bluetooth devices.
 * <p>
 * This class constructs byte packets for:
 * <ul>
 *   <li>Incoming call pushes (command 17)</li>
 *   <li>Message push notifications (command 18)</li>
 *   <li>Pairing requests (command 10)</li>
 * </ul>
 * <p>
 * All packets are built using the {@link CommandFrame} utility with
 * command type 2.
 *
 * @see CommandFrame
 */
public class PushPacketBuilder {
    public static final byte CMD_19 = 19;
    public static final byte CMD_1 = 1;

    public static final byte CMD_2 = 2;
    public static final byte CMD_3 = 3;
    public static final byte CMD_4 = 4;
    public static final byte CMD_5 = 5;
    public static final byte CMD_6 = 6;
    public static final byte CMD_7 = 7;
    public static final byte CMD_8 = 8;
    public static final byte CMD_9 = 9;
    public static final byte CMD_10 = 10;
    public static final byte CMD_11 = 11;
    public static final byte CMD_12 = 12;
    public static final byte CMD_13 = 13;
    public static final byte CMD_25 = 25;
    public static final byte CMD_14 = 14;
    public static final byte CMD_15 = 15;
    public static final byte CMD_17 = 17;
    public static final byte CMD_18 = 18;
    public static final byte CMD_20_ALT = 20;
    public static final byte CMD_21 = 21;
    public static final byte CMD_22 = 22;
    public static final byte CMD_28 = 28;
    public static final byte CMD_30 = 30;
    public static final byte CMD_32 = 32;
    public static final byte CMD_33 = 33;
    public static final byte CMD_34 = 34;
    public static final byte CMD_35 = 35;
    public static final byte CMD_36 = 36;
    public static final byte CMD_38 = 38;
    public static final byte CMD_39 = 39;


    public static final byte CMD_20 = 20;

    /**
     * This is not written by the methods shown here.
     */
    public static String lastMessage;

    /**
     * Build an incoming call packet.
     * <p>
     * Creates a command frame with type 2, command 17 (0x11),
     * containing the state byte, a zero byte and the UTF-8 text.
     *
     * @param state The call state written as the first data byte.
     * @param value The phone number or text to send.
     * @return The complete command frame as bytes, or error frame on exception.
     */
    public static byte[] buildIncomingCallPacket(int state, String value) {
        LhzhLogger.error("状态：安卓手机来电推送:" + value);
        try {
            // A null value throws inside the try and yields a frame with no data.
            byte[] valueBytes = value.getBytes(StandardCharsets.UTF_8);
            // Layout: [state][0][value bytes...]. "123" gives 5 bytes: state, 0, '1', '2', '3'.
            byte[] dataArray = new byte[valueBytes.length + 2];

            // The state is cut to its low 8 bits, so 257 is sent as 1.
            dataArray[0] = (byte) state;
            dataArray[1] = 0;

            int i = 0;
            while (i < valueBytes.length) {
                dataArray[i + 2] = valueBytes[i];
                i++;
            }

            // Type 2 and command 17 form the incoming-call frame. There is no length limit on the
            // number.
            return CommandFrame.buildFrameWithData((byte) 2, (byte) SetCallbackStatus.SET_IN_CALL, dataArray);
        } catch (Exception e) {
            return CommandFrame.buildFrame((byte) 2, (byte) SetCallbackStatus.SET_IN_CALL);
        }
    }

    /**
     * Build a pairing command packet.
     * <p>
     * Creates a command frame with type 2, command 10 (0x0A),
     * containing the pairing mode flag.
     *
     * @param pairing true to start pairing, false to stop pairing.
     * @return The complete command frame as bytes.
     */
    public static byte[] buildPairingPacket(boolean pairing){
        LhzhLogger.error("状态：启动和关闭配对" + pairing);
        // The device expects 2 for start and 1 for stop, not a boolean 1/0.
        byte dataValue = (byte) (pairing ? 2 : 1);
        return CommandFrame.buildFrameWithData((byte) 2, CMD_10, new byte[]{dataValue});
    }

    /**
     * Build a message push notification packet.
     * <p>
     * Creates a command frame with type 2, command 18 (0x12),
     * containing the notification type and message content.
     * Content is truncated to 196 bytes if it exceeds that length.
     *
     * @param msgType The notification type code.
     * @param value The message content to send.
     * @return The complete command frame as bytes, or error frame on exception.
     */
    public static byte[] buildMessagePushPacket(int msgType,String value){
        LhzhLogger.error("状态：安卓手机消息推销" + msgType + ":" + value);
        try {
            byte[] messageBytes = value.getBytes(StandardCharsets.UTF_8);

            // The limit is in bytes, not characters, so the cut moves back to the start of the
            // UTF-8 character it falls in. For example, 70 three-byte characters make 210 bytes,
            // which are cut to 195.
            if (messageBytes.length > 196) {
                int cut = 196;
                while ((messageBytes[cut] & 0xC0) == 0x80) cut--;
                messageBytes = copyBytes(messageBytes, 0, 0, cut);
            }

            LhzhLogger.error("messagePush contentBytes ==== " + messageBytes.length);
            // Layout: [msgType][0][0][content...]. The two bytes after the type stay zero, so a
            // full message is at most 199 data bytes.
            byte[] dataArray = new byte[messageBytes.length + 3];
            // Type codes are the values from MsgPushHelper, cast to one byte.
            dataArray[0] = (byte) msgType;

            System.arraycopy(messageBytes, 0, dataArray, 3, messageBytes.length);
            return CommandFrame.buildFrameWithData((byte) 2, (byte) SetCallbackStatus.SET_MSG_PUSH, dataArray);
        } catch (Exception e) {
            // On an exception, for example a null value, this returns a command 18 frame with no
            // data.
            return CommandFrame.buildFrame((byte) 2, (byte) SetCallbackStatus.SET_MSG_PUSH);
        }
    }

    /**
     * Copy a range of bytes from a source array to a new array.
     * Helper method used internally for byte array manipulation.
     *
     * @param source The source byte array.
     * @param sourceStart The starting position in the source.
     * @param destStart The starting position in the destination.
     * @param length The number of bytes to copy.
     * @return The new byte array containing the copied bytes.
     */
    public static byte[] copyBytes(byte[] source, int sourceStart, int destStart, int length) {
        byte[] destination = new byte[length];

        try {
            // If the range is outside source, System.arraycopy throws and a single zero byte is
            // returned instead of length bytes.
            System.arraycopy(source, sourceStart, destination, destStart, length);
            return destination;
        } catch (Exception e) {
            return new byte[1];
        }
    }

}
