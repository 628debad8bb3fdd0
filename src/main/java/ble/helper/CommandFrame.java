package ble.helper;

public class CommandFrame {
    public static final byte HEADER = (byte) 0xDF;    // 帧头
    public static final byte TRAILER = (byte) 0xFD;     // 帧尾
    /**
     * This field is shared and never advanced here, so every frame carries its current value.
     */
    public static byte sequence = 0x01;   // 消息序列号

    /**
     * 构建只包含指令的数据帧（无额外数据）
     * @param mainCommand 主指令
     * @param key 指令
     * @return 数据帧
     */
    public static byte[] buildFrame(byte mainCommand, byte key) {
        byte[] frame = new byte[8];
        frame[0] = HEADER;      // header
        frame[1] = 0x00;        // length_high
        // The length counts five bytes, mainCommand through the two data length bytes, plus the
        // data.
        frame[2] = 0x05;        // length
        frame[3] = mainCommand;        // 主指令
        frame[4] = sequence;        // sequence
        frame[5] = key;     // key
        frame[6] = 0x00;        // data length high (no data)
        frame[7] = 0x00;        // data length low
        return frame;
    }

    /**
     * 构建包含指令和额外数据的数据帧
     * @param mainCommand 主指令
     * @param key 指令
     * @param extraData 额外数据字节数组
     * @return 数据帧
     */
    public static byte[] buildFrameWithData(byte mainCommand, byte key, byte[] extraData) {
        // Eight header bytes followed by the payload; a null extraData throws.
        byte[] frame = new byte[8 + extraData.length];
        frame[0] = HEADER;                          // header
        // Example: 3 data bytes give a length of 8, written as 0x00, 0x08, and a data length of
        // 0x00, 0x03.
        frame[1] = (byte) ((extraData.length+5) >> 8);        // length_high
        frame[2] = (byte) ((extraData.length+5) & 0xFF);      // length_low
        frame[3] = mainCommand;                        // 主指令
        frame[4] = sequence;                        // sequence
        frame[5] = key;                     // key
        frame[6] = (byte) (extraData.length >> 8);  // data length high
        frame[7] = (byte) (extraData.length & 0xFF);// data length low
        System.arraycopy(extraData, 0, frame, 8, extraData.length);  // 复制额外数据
        return frame;
    }
}
