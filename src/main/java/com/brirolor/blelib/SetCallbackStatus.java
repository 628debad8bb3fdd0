/*
 * Integer command codes for the device settings and actions. WriteCommandToBle casts each one to a
 * byte and passes it as the second argument of buildPacket, with group byte 2. The values are not
 * in declaration order: 0x0C comes before 0x0B, and 0x1D comes before 0x1C. Some codes in the
 * range have no constant here. The writer uses the literals 0x24, 38 and 39 directly.
 */
package com.brirolor.blelib;

/**
 * All members are public static final ints, so callers use the codes without creating an instance.
 */
public class SetCallbackStatus {

    /**
     * 设置系统时间
     */
    public static final int SET_SYSTEM_TIME = 0x01;
    /**
     * 设置闹钟
     */
    public static final int SET_ALARM_CLOCK = 0x02;
    /**
     * 设置计步目标
     */
    public static final int SET_TARGET_STEP = 0x03;
    /**
     * 设置用户信息
     */
    public static final int SET_PROFILE = 0x04;
    /**
     * 设置久坐提醒
     */
    public static final int SET_SEDENTARY_REMIND = 0x05;
    /**
     * 设置佩戴手
     */
    public static final int SET_WEAR_HAND = 0x06;
    /**
     * 设置提醒
     */
    public static final int SET_NOTIFY = 0x07;
    /**
     * 设置震动
     */
    public static final int SET_VIBRATION = 0x08;
    /**
     * 设置翻腕亮屏
     */
    public static final int SET_RAISE_BRIGHTEN = 0x09;
    /**
     * 拍照开启
     */
    public static final int SET_PHOTO_OPEN = 0x0C;
    /**
     * 找手环
     */
    public static final int SET_FIND_BAND = 0x0B;
    /**
     * 心率测试
     */
    public static final int SET_HEART_RATE_TEST = 0x0D;
    /**
     * 血压测试
     */
    public static final int SET_BLOOD_PRESSURE_TEST = 0x0E;


    /**
     * 设置睡眠检测
     */
    public static final int SET_SLEEP_MONITOR = 0x0F;
    /**
     * 设置来电
     */
    public static final int SET_IN_CALL = 0x11;

    /**
     * 设置消息推送
     */
    public static final int SET_MSG_PUSH = 0x12;

    /**
     * 设置勿扰模式
     */
    public static final int SET_DND_MODE = 0x14;
    /**
     * 设置语言
     */
    public static final int SET_LANGUAGE = 0x15;
    /**
     * 设置自动检测心率
     */
    public static final int SET_HR_AUTO_TEST = 0x16;
    /**
     * 设置自动检测体温
     */
    public static final int SET_TEMPERATURE_AUTO_TEST = 0x18;
    /**
     * 体温测试
     */
    public static final int SET_TEMPERATURE_TEST = 0x19;
    /**
     * 切换时间模式
     */
    public static final int SET_HOUR_UNIT = 0x1a;
    /**
     * 切换单位
     */
    public static final int SET_UNIT_SYSTEM = 0x1b;
    /**
     * 设置天气
     */
    public static final int SET_TODAY_WEATHER = 0x1d;


    /**
     * 血氧测试
     */
    public static final int SET_BLOOD_OXYGEN_TEST = 0x1c;
    /**
     * 喝水提醒
     */
    public static final int SET_DRINK_WATER = 0x21;
    /**
     * 设置七天天气
     */
    public static final int SET_SEVEN_DAYS_WEATHER = 0x23;
}
