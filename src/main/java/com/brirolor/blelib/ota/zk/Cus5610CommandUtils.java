/*
 * Builds command frames for the device: an 11-byte header followed by an optional payload,
 * protected by a 16-bit additive checksum.
 */
package com.brirolor.blelib.ota.zk;

public class Cus5610CommandUtils {
    public static final int  DEVICE_VERSION          = 0x01;

    //指令码
    public static final byte FUN_GET_FIRMWARE_OTA_INFO = 0x01; // 获取固件OTA前会话信息
    public static final byte FUN_4K_CHECK = 0x02; // 4k校检
    public static final byte FUN_PARTITION_DIST = 0x03; // 指令码
    public static final byte FUN_CODE_AREA = 0x04; // 指令码
    public static final byte FUN_AUDIO_FILE_AREA = 0x05; // 指令码
    public static final byte FUN_CHARACTER_AREA = 0x06; // 指令码
    public static final byte FUN_PIC_AREA = 0x07; // 指令码
    public static final byte FUN_DEFAULT_PARAM_AREA = 0x08; // 指令码
    public static final byte FUN_DIAL_AREA = 0x09; // 指令码
    public static final byte FUN_TOTAL_CHECK = 0x0a; // 分区总校检
    public static final byte FUN_GET_MTU = 0x0b; // 获取最大推送包数
    public static final byte FUN_SET_PACKAGE = 0x0c; // 设置分包编号
    public static final byte FUN_FRAME_TOTAL = 0x0d; // 指令码
    public static final byte FUN_REBOOT =    0x0e; // 指令码

    /**
     * Replies read from the device must start with 0xD6, and frames built here start with 0xD5.
     */
    public static final byte ERROR_HEADER  = (byte) 0xD6;
    public static final byte DATA_HEADER = (byte) 0xD5;


    /**
     * Header layout: 0xD5, command, DEVICE_VERSION, partition type, total packets (high, low),
     * packet serial (one byte), checksum (high, low), payload length (high, low). The checksum
     * adds every header byte, taken while bytes 7 and 8 are still zero, plus every payload byte,
     * and keeps bits 0 to 15. For example command 0x0b with no payload and zeros elsewhere sums
     * 0xD5 + 0x0B + 0x01 = 0xE1, so byte 7 is 0 and byte 8 is 0xE1.
     */
    public static byte[] generalSendBytes(byte funId,int dataOffset,int packageNum, int packageSerial,byte[] payload){
        //初始化变量
        int pl;
        if (payload==null || payload.length==0) pl=0; else pl=payload.length;
        int len = 11;//包头长度
        byte[] result = new byte[len+pl];
        //固定包头
        result[0]=DATA_HEADER;
        //指令码
        result[1]=funId;
        //设备ID
        result[2]=DEVICE_VERSION;
        //分区类型
        result[3]= (byte) dataOffset;
        //总包数
        result[4]= (byte) (packageNum>>8);
        result[5]= (byte) (packageNum&0xFF);
        //包序号
        result[6]=(byte) packageSerial;
        //包体长度
        result[9]=(byte) (pl>>8);
        result[10]=(byte) (pl&0xFF);
        //校验，所有字节累加，取高八位，地八位
        int sum = 0; // 接收校验和的变量
        for (byte b : result) { // 遍历字节数组
            sum += (b & 0xFF); // 累加
        }
        if (payload != null) {
            for (byte b : payload) { // 遍历字节数组
                sum += (b & 0xFF); // 累加
            }
        }
        result[7]=(byte) (sum>>8);
        result[8]=(byte) (sum&0xFF);
        if (payload != null) {
            System.arraycopy(payload, 0, result, len, payload.length);// 拷贝数组
        }
        return result;
    }

}
