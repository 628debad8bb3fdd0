/*
 * Static helpers that encode device settings, queries and transfers into byte payloads and send
 * them through the NotifyWriteUtils singleton. Each payload is wrapped by the inherited
 * buildPacket with a group byte and a command byte. Settings use group 2 with SetCallbackStatus
 * codes, dial operations use 15, history sync uses 5, OTA uses 0x13, and the settings, alarm and
 * drink queries use 9, 8 and 17. Time windows are sent as minutes of the day in 16-bit big-endian
 * form. On a device that isDeviceDfu reports as DFU, OTA calls go through the Cus5610 writer
 * instead. The class keeps no state of its own; all shared state lives in the singletons it calls.
 */
package com.brirolor.blelib;

import android.text.TextUtils;

import config.BleUuids;

import com.brirolor.blelib.bean.AlarmClockBean;
import com.brirolor.blelib.bean.CustomizeWatchFaceBean;
import com.brirolor.blelib.bean.DayWeatherBean;
import com.brirolor.blelib.bean.DrinkWaterBean;
import com.brirolor.blelib.bean.OtaBean;
import com.brirolor.blelib.bean.OtaUpdateInfo;
import com.brirolor.blelib.bledata.BleDataProcessing;
import com.brirolor.blelib.bledata.CommandPacket;
import com.brirolor.blelib.bledata.NotifyWriteUtils;
import com.brirolor.blelib.bluetooth.BleAdapterManager;
import com.brirolor.blelib.data.BleDevice;
import com.brirolor.blelib.ota.OTACommandUtils;
import com.brirolor.blelib.ota.OTAUtils;
import com.brirolor.blelib.ota.zk.Cus5610CommandUtils;
import com.brirolor.blelib.ota.zk.Cus5610OTANotifyWriteUtils;
import com.brirolor.blelib.ota.zk.Cus5610OTAUtils;
import com.brirolor.blelib.util.JsonUtils;

import ble.helper.HexUtils;
import ble.helper.LhzhLogger;
import ble.helper.PrefsUtils;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Description: 写入指令
 */
public class WriteCommandToBle extends CommandPacket {

    /**
     * 设置系统时间
     */
    public static void setDeviceTime() {
        // Reads the phone's current local time from the default Calendar.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from zero, so one is added to get 1 to 12.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DATE);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);

        //设置系统时间
        byte[] data = {
                (byte) (((year - 2000) << 2) + ((month & 0xFF) >> 2)),
                (byte) (((month & 0x03) << 6) + (day << 1) + (hour >> 4)),
                (byte) (((hour & 0x0F) << 4) + (minute >> 2)),
                (byte) (((minute & 0x03) << 6) + second),
        };
        // The four bytes hold a 32-bit big-endian field: year minus 2000 (6 bits), month (4), day
        // (5), hour (5), minute (6) and second (6). So only years 2000 to 2063 fit the year field.
        // For example, hour 10, minute 30 and second 45 give byte 3 = (10<<4)+(30>>2) = 167 (0xA7)
        // and byte 4 = ((30&3)<<6)+45 = 173 (0xAD).
        NotifyWriteUtils.getInstance().sendData(buildPacket((byte) 2, (byte) SetCallbackStatus.SET_SYSTEM_TIME, data));
    }

    /**
     * 设置闹钟
     *
     * @param alarmClockBeans
     */
    public static void setAlarmClock(List<AlarmClockBean> alarmClockBeans) {
        // A null or empty list still sends the alarm command, with a null payload and no records.
        if (alarmClockBeans == null || alarmClockBeans.size() == 0) {
            NotifyWriteUtils.getInstance().sendData(buildPacket((byte) 2, (byte) SetCallbackStatus.SET_ALARM_CLOCK, null));
            return;
        }
        Calendar calendar = Calendar.getInstance();
        // Each alarm takes five bytes, so three alarms make a 15-byte payload.
        byte[] bytes = new byte[alarmClockBeans.size() * 5];
        for (int i = 0; i < alarmClockBeans.size(); i++) {
            // Each record reuses the setDeviceTime bit layout, with today's date and the alarm's
            // hour and minute. The seconds field is left zero. In these expressions, + and - bind
            // tighter than << and &, so the year is (year-2000)<<2 and the month is
            // (month+1)&0x0f.
            AlarmClockBean alarmClockBean = alarmClockBeans.get(i);
//        B 11111100 00000000 00000000
//        B 00000011 11110000 00000000
//        B 00000000 00001111 11000000
//        B 00000000 00000000 00111111
            bytes[i * 5 + 0] = (byte) ((calendar.get(Calendar.YEAR) - 2000 << 2) + ((calendar.get(Calendar.MONTH) + 1 & 0x0f) >> 2));
            bytes[i * 5 + 1] = (byte) (((calendar.get(Calendar.MONTH) + 1 & 0x03) << 6) + (calendar.get(Calendar.DAY_OF_MONTH) << 1) + (alarmClockBean.getHour() >> 4));
            bytes[i * 5 + 2] = (byte) (((alarmClockBean.getHour() & 0xf) << 4) + (alarmClockBean.getMinute() >> 2));
            // Only the low two minute bits go here; the six second bits stay zero.
            bytes[i * 5 + 3] = (byte) ((alarmClockBean.getMinute() & 0x03) << 6);
            // The fifth byte carries the repeat value, cut to its low 8 bits.
            bytes[i * 5 + 4] = (byte) alarmClockBean.getRepeat();
        }
        NotifyWriteUtils.getInstance().sendData(buildPacket((byte) 2, (byte) SetCallbackStatus.SET_ALARM_CLOCK, bytes));
    }

    /**
     * 设置目标步数
     *
     * @param targetStep
     */
    public static void setTargetStep(int targetStep) {
        // The target goes as four bytes, big-endian.
        byte[] bytes = new byte[]{
                (byte) ((targetStep & 0xff000000) >> 24),
                (byte) ((targetStep & 0x00ff0000) >> 16),
                (byte) ((targetStep & 0x0000ff00) >> 8),
                (byte) (targetStep & 0x000000ff)};
        // For example, 10000 is 0x00002710, which is sent as 00 00 27 10.
        NotifyWriteUtils.getInstance().sendData(buildPacket((byte) 2, (byte) SetCallbackStatus.SET_TARGET_STEP, bytes));
    }


    /**
     * 设置用户信息
     *
     * @param gender
     * @param age
     * @param height
     * @param weight
     */
    public static void setProfile(int gender/*性别*/, int age/*年龄*/, int height/*身高*/, int weight/*体重*/) {
        // Packs gender into bit 7 and age into 7 bits (0 to 127). Height takes 9 bits (0 to 511)
        // and weight takes 10 bits (0 to 1023); the last 5 bits are zero. Gender 1, age 30, height
        // 175 and weight 70 give 0x9E, 0x57, 0x88, 0xC0.
        byte[] bytes = {(byte) ((gender << 7) + age),
                (byte) (height >> 1),
                (byte) (((height & 1) << 7) + (weight >> 3)),
                (byte) (((weight & 7) << 5))};
        NotifyWriteUtils.getInstance().sendData(buildPacket((byte) 2, (byte) SetCallbackStatus.SET_PROFILE, bytes));

    }

    /**
     * 设置久坐提醒
     *
     * @param enable
     * @param isRepeat
     * @param startTime
     * @param scope
     * @param step1
     * @param step2
     * @param step3
     */
    public static void setSedentaryRemind(boolean enable, boolean isRepeat, int startTime, int scope, int step1, int step2, int step3) {
        // The repeat flag comes first and the enable flag second, the reverse of the parameter
        // order. startTime is sent as a 16-bit big-endian value.
        byte[] data = new byte[8];
        data[0] = (byte) (isRepeat ? 1 : 0);
        data[1] = (byte) (enable ? 1 : 0);
        data[2] = (byte) (startTime >> 8);
        data[3] = (byte) (startTime & 0xff);
        // The reminder span is sent in 15-minute steps above 30, with integer division: 60 gives 2
        // and 50 gives 1. A span below 30 yields a negative byte.
        data[4] = (byte) ((scope - 30) / 15);
        // Each step value is cut to its low 8 bits.
        data[5] = (byte) step1;
        data[6] = (byte) step2;
        data[7] = (byte) step3;
        NotifyWriteUtils.getInstance().sendData(buildPacket((byte) 2, (byte) SetCallbackStatus.SET_SEDENTARY_REMIND, data));
    }

    /**
     * 设置佩戴手
     *
     * @param isLeft
     */
    public static void setWearHand(boolean isLeft) {
        // Left is 1 and right is 2, not a 0/1 flag.
        byte[] data = new byte[]{(byte) (isLeft ? 0x01 : 0x02)};
        NotifyWriteUtils.getInstance().sendData(buildPacket((byte) 2, (byte) SetCallbackStatus.SET_WEAR_HAND, data));
    }


    /**
     * 设置提醒
     *
     * @param miscall
     * @param sms
     * @param wechat
     * @param qq
     * @param facebook
     * @param instagram
     * @param twitter
     * @param line
     * @param whatsapp
     * @param snapchat
     * @param skype
     */
    public static void setNotify(boolean miscall, boolean sms, boolean wechat, boolean qq, boolean facebook,
                                 boolean instagram, boolean twitter, boolean line, boolean whatsapp,
                                 boolean snapchat, boolean skype) {
        // One byte per app flag, in the same order as the parameters. The device reads each flag
        // by its index, so reordering the parameters changes the meaning.
        byte[] data = new byte[11];
        data[0] = (byte) (miscall ? 1 : 0);
        data[1] = (byte) (sms ? 1 : 0);
        data[2] = (byte) (wechat ? 1 : 0);
        data[3] = (byte) (qq ? 1 : 0);
        data[4] = (byte) (facebook ? 1 : 0);
        data[5] = (byte) (instagram ? 1 : 0);
        data[6] = (byte) (twitter ? 1 : 0);
        data[7] = (byte) (line ? 1 : 0);
        data[8] = (byte) (whatsapp ? 1 : 0);
        data[9] = (byte) (snapchat ? 1 : 0);
        data[10] = (byte) (skype ? 1 : 0);
        NotifyWriteUtils.getInstance().sendData(buildPacket((byte) 2, (byte) SetCallbackStatus.SET_NOTIFY, data));
    }


    /**
     * 设置震动
     *
     * @param onoff
     */
    public static void setVibrationEnable(boolean onoff) {
        byte[] data = new byte[1];
        data[0] = (byte) (onoff ? 1 : 0);
        NotifyWriteUtils.getInstance().sendData(buildPacket((byte) 2, (byte) SetCallbackStatus.SET_VIBRATION, data));
    }


    /**
     * 设置翻腕亮屏
     *
     * @param open
     * @param startTimeHour
     * @param startTimeMinute
     * @param stopTimeHour
     * @param stopTimeMinute
     */
    public static void setRaiseBrighten(boolean open,
                                        int startTimeHour, int startTimeMinute,
                                        int stopTimeHour, int stopTimeMinute) {
        // The hour parameters are reused to hold minutes since midnight. For example, 22:30 gives
        // 1350 = 0x0546, sent as 0x05 0x46. Start and stop are sent as given, with no check that
        // start comes before stop.
        startTimeHour = startTimeHour * 60 + startTimeMinute;
        stopTimeHour = stopTimeHour * 60 + stopTimeMinute;
        byte[] data = new byte[5];
        data[0] = (byte) (open ? 1 : 0);
        data[1] = (byte) (startTimeHour >> 8);
        data[2] = (byte) (startTimeHour & 0xff);
        data[3] = (byte) (stopTimeHour >> 8);
        data[4] = (byte) (stopTimeHour & 0xff);
        NotifyWriteUtils.getInstance().sendData(buildPacket((byte) 2, (byte) SetCallbackStatus.SET_RAISE_BRIGHTEN, data));
    }

    /**
     * 找手环
     */
    public static void findBand() {
        byte[] data = new byte[]{0x01};
        NotifyWriteUtils.getInstance().sendData(buildPacket((byte) 2, (byte) SetCallbackStatus.SET_FIND_BAND, data));
    }

    /**
     * 拍照开启
     *
     * @param ok
     */
    public static void setCameraOpen(boolean ok) {
        byte[] data = new byte[]{(byte) (ok ? 1 : 0)};
        NotifyWriteUtils.getInstance().sendData(buildPacket((byte) 2, (byte) SetCallbackStatus.SET_PHOTO_OPEN, data));
    }

    /**
     * 心率测试
     *
     * @param ok
     */
    public static void setHrTestEnable(boolean ok) {
        byte[] data = new byte[]{(byte) (ok ? 1 : 0)};
        NotifyWriteUtils.getInstance().sendData(buildPacket((byte) 2, (byte) SetCallbackStatus.SET_HEART_RATE_TEST, data));
    }

    /**
     * 血压检测
     *
     * @param ok
     */
    public static void setBPTestEnable(boolean ok) {
        byte[] data = new byte[]{(byte) (ok ? 1 : 0)};
        NotifyWriteUtils.getInstance().sendData(buildPacket((byte) 2, (byte) SetCallbackStatus.SET_BLOOD_PRESSURE_TEST, data));
    }

    /**
     * 血氧测试
     *
     * @param ok
     */
    public static void setBOTestEnable(boolean ok) {
        byte[] data = new byte[]{(byte) (ok ? 1 : 0)};
        NotifyWriteUtils.getInstance().sendData(buildPacket((byte) 2, (byte) SetCallbackStatus.SET_BLOOD_OXYGEN_TEST, data));
    }


    /**
     * 设置睡眠检测
     *
     * @param open
     * @param startHour
     * @param startMinute
     * @param stopHour
     * @param stopMinute
     */
    public static void setSleepMonitor(boolean open,
                                       int startHour, int startMinute,
                                       int stopHour, int stopMinute) {
        // Same five-byte layout as setRaiseBrighten: the flag, then start and stop minutes of the
        // day in big-endian form.
        startHour = startHour * 60 + startMinute;
        stopHour = stopHour * 60 + stopMinute;
        byte[] data = new byte[5];
        data[0] = (byte) (open ? 1 : 0);
        data[1] = (byte) (startHour >> 8);
        data[2] = (byte) (startHour & 0xff);
        data[3] = (byte) (stopHour >> 8);
        data[4] = (byte) (stopHour & 0xff);
        NotifyWriteUtils.getInstance().sendData(buildPacket((byte) 2, (byte) SetCallbackStatus.SET_SLEEP_MONITOR, data));
    }


    /**
     * 呼入
     *
     * @param callName 来电人
     */
    public static void sendInCall(String callName) {
        // A null name throws here. The payload is 1, 0 and then the raw UTF-8 name, with no length
        // field and no length limit.
        byte[] bName = callName.getBytes(StandardCharsets.UTF_8);
        byte[] result = new byte[bName.length + 2];
        result[0] = 1;
        result[1] = 0;
        System.arraycopy(bName, 0, result, 2, bName.length);
        NotifyWriteUtils.getInstance().sendData(buildPacket((byte) 2,
                (byte) SetCallbackStatus.SET_IN_CALL, result));
    }


    /**
     * 发送社交码
     *
     * @param type   类型
     * @param content 内容
     */
    public static void sendSocialCode(int type, String content) {
        // Null and empty content both give a zero-length body. The length is stored as a 16-bit
        // big-endian value, so only its low 16 bits are kept. Command 39 has no SetCallbackStatus
        // constant.
        byte[] data = ((null == content) || TextUtils.isEmpty(content)) ? new byte[0] : content.getBytes(StandardCharsets.UTF_8);
        int width = data.length;
        byte[] result = new byte[width + 3];
        result[0] = (byte) type;
        result[1] = (byte) ((width & 0xFF00) >> 8);
        result[2] = (byte) (width & 0xFF);
        if (width > 0) {
            System.arraycopy(data, 0, result, 3, width);
        }
        // The body is copied only when non-empty, so an empty code sends just the three header
        // bytes.
        NotifyWriteUtils.getInstance().sendData(buildPacket((byte) 2,
                (byte) 39, result));
    }

    /**
     * 发送支付码
     *
     * @param type    类型
     * @param orderId 内容
     */
    public static void sendPaymentCode(int type, String orderId) {
        // Same type plus 16-bit length plus UTF-8 layout as sendSocialCode, sent as command 38.
        byte[] data = ((null == orderId) || TextUtils.isEmpty(orderId)) ? new byte[0] : orderId.getBytes(StandardCharsets.UTF_8);
        int width = data.length;
        byte[] result = new byte[width + 3];
        result[0] = (byte) type;
        result[1] = (byte) ((width & 0xFF00) >> 8);
        result[2] = (byte) (width & 0xFF);
        if (width > 0) {
            System.arraycopy(data, 0, result, 3, width);
        }
        NotifyWriteUtils.getInstance().sendData(buildPacket((byte) 2,
                (byte) 38, result));
    }

    /**
     * 发送消息推送
     *
     * @param type   类型
     * @param content 内容，最多发送196字节
     */
    public static void sendMessage(int type, String content) {
        byte[] contentBytes = content.getBytes(StandardCharsets.UTF_8);
        // Bytes 1 and 2 stay zero. Text beyond 196 bytes is cut off. A null argument throws.
        byte[] result = new byte[3 + Math.min(contentBytes.length, 196)];
        result[0] = (byte) type;
        // The same capped length is used for the array size and the copy, so the two always agree.
        System.arraycopy(contentBytes, 0, result, 3, Math.min(contentBytes.length, 196));
        NotifyWriteUtils.getInstance().sendData(buildPacket((byte) 2,
                (byte) SetCallbackStatus.SET_MSG_PUSH, result));
    }


    /**
     * 发送勿扰模式指令
     */
    public static void setDNDSetting(boolean open, int startHour, int startMinute, int stopHour, int stopMinute) {
        startHour = startHour * 60 + startMinute;
        stopHour = stopHour * 60 + stopMinute;
        byte[] data = new byte[5];
        data[0] = (byte) (open ? 1 : 0);
        data[1] = (byte) (startHour >> 8);
        data[2] = (byte) (startHour & 0xff);
        data[3] = (byte) (stopHour >> 8);
        data[4] = (byte) (stopHour & 0xff);
        NotifyWriteUtils.getInstance().sendData(buildPacket((byte) 2, (byte) SetCallbackStatus.SET_DND_MODE, data));
    }

    /**
     * 设置语言
     *
     * @param languageType
     */
    public static void setLanguage(int languageType) {
        // Only the low 8 bits of languageType are sent.
        byte[] data = new byte[1];
        data[0] = (byte) languageType;
        NotifyWriteUtils.getInstance().sendData(buildPacket((byte) 2, (byte) SetCallbackStatus.SET_LANGUAGE, data));
    }


    /**
     * 设置自动心率测试
     *
     * @param open
     * @param Alarm
     * @param startHour
     * @param startMinute
     * @param stopHour
     * @param stopMinute
     * @param interval
     */
    public static void setHeartAuto(boolean open, boolean Alarm,
                                    int startHour, int startMinute,
                                    int stopHour, int stopMinute,
                                    int interval
    ) {
        // Unlike the other window commands, the 16-bit interval comes before the start and stop
        // minutes. The enable and alarm flags take the first two of the eight bytes.
        startHour = startHour * 60 + startMinute;
        stopHour = stopHour * 60 + stopMinute;
        byte[] data = new byte[8];
        data[0] = (byte) (open ? 1 : 0);
        data[1] = (byte) (Alarm ? 1 : 0);
        data[2] = (byte) (interval >> 8);
        data[3] = (byte) (interval & 0xff);
        data[4] = (byte) (startHour >> 8);
        data[5] = (byte) (startHour & 0xff);
        data[6] = (byte) (stopHour >> 8);
        data[7] = (byte) (stopHour & 0xff);

        NotifyWriteUtils.getInstance().sendData(buildPacket((byte) 2, (byte) SetCallbackStatus.SET_HR_AUTO_TEST, data));
    }


    /**
     * 设置体温检测
     *
     * @param open
     * @param startHour
     * @param startMinute
     * @param stopHour
     * @param stopMinute
     * @param interval
     */
    public static void setTemperatureAuto(boolean open,
                                          int startHour, int startMinute,
                                          int stopHour, int stopMinute,
                                          int interval
    ) {
        // Same order as setHeartAuto but without the alarm flag, giving seven bytes.
        startHour = startHour * 60 + startMinute;
        stopHour = stopHour * 60 + stopMinute;
        byte[] data = new byte[7];
        data[0] = (byte) (open ? 1 : 0);
        data[1] = (byte) (interval >> 8);
        data[2] = (byte) (interval & 0xff);
        data[3] = (byte) (startHour >> 8);
        data[4] = (byte) (startHour & 0xff);
        data[5] = (byte) (stopHour >> 8);
        data[6] = (byte) (stopHour & 0xff);
        NotifyWriteUtils.getInstance().sendData(buildPacket((byte) 2, (byte) SetCallbackStatus.SET_TEMPERATURE_AUTO_TEST, data));
    }


    /**
     * 设置体温测试
     *
     * @param open
     */
    public static void setTemperatureTestEnable(boolean open

    ) {
        byte[] data = new byte[1];
        data[0] = (byte) (open ? 1 : 0);

        NotifyWriteUtils.getInstance().sendData(buildPacket((byte) 2, (byte) SetCallbackStatus.SET_TEMPERATURE_TEST, data));
    }

    /**
     * 设置单位
     *
     * @param openM
     */
    public static void setUnitSystem(boolean openM) {
        byte[] data = new byte[1];
        // The flag is inverted: openM true sends 0 and false sends 1.
        data[0] = (byte) (!openM ? 1 : 0);
        NotifyWriteUtils.getInstance().sendData(buildPacket((byte) 2, (byte) SetCallbackStatus.SET_UNIT_SYSTEM, data));
    }

    /**
     * 设置时间日期 12小时
     *
     * @param open
     */
    public static void setHourUnit(boolean open) {
        byte[] data = new byte[1];
        // Also inverted: true sends 0 and false sends 1.
        data[0] = (byte) (!open ? 1 : 0);
        NotifyWriteUtils.getInstance().sendData(buildPacket((byte) 2, (byte) SetCallbackStatus.SET_HOUR_UNIT, data));
    }

    /**
     * 设置今天天气
     *
     * @param type
     * @param temperature
     * @param maxTemperature
     * @param week
     * @param city
     */
    public static void setTodayWeather(int type,
                                       int temperature,
                                       int maxTemperature,
                                       int week,
                                       String city) {

        // A null city becomes empty, giving a name length of 0 and putting week at offset 9.
        city = city == null ? "" : city;

        byte[] cityByte = city.getBytes(StandardCharsets.UTF_8);
        // Caps the UTF-8 name at 50 bytes; a longer name is cut at the byte boundary.
        cityByte = Arrays.copyOf(cityByte, Math.min(cityByte.length, 50));

        Calendar calendar = Calendar.getInstance();
        // Nine header bytes, then the name, then one week byte. A 5-byte name gives 15 bytes, with
        // week at index 14. Unlike the time packing, the year here is the full 16-bit value in
        // big-endian form.
        byte[] bytes = new byte[9 + cityByte.length + 1];
        bytes[0] = (byte) (calendar.get(Calendar.YEAR) >> 8);
        bytes[1] = (byte) (calendar.get(Calendar.YEAR) & 0xff);
        bytes[2] = (byte) ((calendar.get(Calendar.MONTH) + 1) & 0xff);//月
        bytes[3] = (byte) ((calendar.get(Calendar.DAY_OF_MONTH)) & 0xff);//天数
        // Byte 4 is always zero.
        bytes[4] = (byte) 0x00;
        bytes[5] = (byte) type;
        bytes[6] = (byte) temperature;
        bytes[7] = (byte) maxTemperature;
        bytes[8] = (byte) cityByte.length;
        // The name was cut to at most 50 bytes above, so the length byte and the week offset
        // match the copied data.
        System.arraycopy(cityByte, 0, bytes, 9, Math.min(cityByte.length, 50));
        bytes[9 + cityByte.length] = (byte) week;

        NotifyWriteUtils.getInstance().sendData(buildPacket((byte) 2, (byte) SetCallbackStatus.SET_TODAY_WEATHER, bytes));
    }


    /**
     * 设置名称
     *
     * @param userName
     */
    public static void settingUserName(String userName) {
        LhzhLogger.debug("settingUserName：：设置用户名");
        // A null name throws here. The length byte keeps only the low 8 bits, while every name
        // byte is copied.
        byte[] data = userName.getBytes(StandardCharsets.UTF_8);
        byte[] result = new byte[data.length + 1];
        result[0] = (byte) data.length;
        System.arraycopy(data, 0, result, 1, data.length);
        NotifyWriteUtils.getInstance().sendData(buildPacket((byte) 2, (byte) 0x24, result));

    }


    /**
     * 发送升级的表盘编码
     *
     * @param romDialCode
     */
    public static void setUpdateDialCode(String romDialCode) {
        LhzhLogger.error("设置升级的表盘编码");
        // The hex text is decoded and sent unchanged as group 15, command 10.
        byte[] value = HexUtils.hexToBytes(romDialCode);
        NotifyWriteUtils.getInstance().sendData(buildPacket((byte) 15, (byte) 10, value));
    }

    /**
     * 请求OTA信息
     */
    public static void requestOTAInfo() {
        // A DFU device gets the firmware-info request through the Cus5610 writer and command
        // builder, and the method returns before the normal packet. Other devices get group 0x13,
        // command 1, with no payload.
        if (isDeviceDfu()) {
            //获取DFU升级层信息
            Cus5610OTANotifyWriteUtils.getInstance().write(Cus5610CommandUtils.generalSendBytes(
                    Cus5610CommandUtils.FUN_GET_FIRMWARE_OTA_INFO, 1, 0, 0, new byte[]{}));
            return;
        }
        NotifyWriteUtils.getInstance().sendData(buildPacket((byte) 0x13, (byte) 1, null));
    }


    /**
     * 启动OTA
     */
    public static void requestStartOTA() {
        // Sent through the normal writer whatever isDeviceDfu reports.
        NotifyWriteUtils.getInstance().sendData(buildPacket((byte) 0x13, (byte) 2, new byte[]{1}));
    }


    /**
     * 发送表盘
     *
     * @param data
     * @param callback
     */

    public static void pushDial(byte[] data, OTAUtils.Callback callback) {
        // The new OTAUtils is not stored in a variable; the dial data and callback go to its
        // constructor with the dial command constants.
        new OTAUtils(
                OTACommandUtils.CMD_DIAL, OTACommandUtils.DIAL_DEFAULT, data, callback);
    }

    /**
     * 请求设置信息
     */
    public static void requestSettingInfo() {
        // Queries carry no payload: settings are group 9, alarms group 8 and drink reminders group
        // 17, each with command 0.
        NotifyWriteUtils.getInstance().sendData(buildPacket((byte) 0x09, (byte) 0, null));
    }

    /**
     * 请求闹钟
     */
    public static void requestAlarmClock() {
        NotifyWriteUtils.getInstance().sendData(buildPacket((byte) 0x08, (byte) 0, null));
    }

    /**
     * 请求喝水提醒
     */
    public static void requestDrinkReminder() {
        NotifyWriteUtils.getInstance().sendData(buildPacket((byte) 17, (byte) 0, null));
    }

    /**
     * 喝水提醒
     */
    public static void sendDrinkWater(DrinkWaterBean bean) {
        // A null bean throws at toString.
        LhzhLogger.error("状态：：喝水提醒" + bean.toString());
//        AA
//        AB
//        AC // 间隔时间
//        AD // 开始时间
//        AE // 结束时间
//        AF // 重复
        byte[] bytes = new byte[6];
        bytes[0] = (byte) bean.getLunchBreak();
        bytes[1] = (byte) bean.getSwitchCtr();
        // The interval is sent in 15-minute units with truncation: 60 gives 4 and 50 gives 3. The
        // start and end times that follow take one byte each, not the 16-bit minutes used
        // elsewhere.
        bytes[2] = (byte) (bean.getTime() / 15);
        bytes[3] = (byte) bean.getStartTime();
        bytes[4] = (byte) bean.getEndTime();
        bytes[5] = (byte) bean.getRepeat();
        NotifyWriteUtils.getInstance().sendData(buildPacket((byte) 2, (byte) SetCallbackStatus.SET_DRINK_WATER, bytes));
    }

    /**
     * 设置自定义表盘
     */
    public static void setCustomWatchFace(CustomizeWatchFaceBean customizeWatchFaceBean) {
        LhzhLogger.error("状态：设置自定义表盘" + JsonUtils.toJson(customizeWatchFaceBean));
        byte[] bytes = new byte[11];
        // The decoded face code must be at least 2 bytes, or arraycopy throws; only its first 2
        // bytes are used. Position and color follow as 16-bit big-endian values.
        byte[] faceCodeBytes = HexUtils.hexToBytes(customizeWatchFaceBean.getFaceCode());
        System.arraycopy(faceCodeBytes, 0, bytes, 0, 2);
        bytes[2] = (byte) (customizeWatchFaceBean.getTimeX() >> 8);//X轴 时间
        bytes[3] = (byte) (customizeWatchFaceBean.getTimeX() & 0xff);//X轴 时间
        bytes[4] = (byte) (customizeWatchFaceBean.getTimeY() >> 8);//Y轴 时间
        bytes[5] = (byte) (customizeWatchFaceBean.getTimeY() & 0xff);//Y轴 时间
        bytes[6] = (byte) (customizeWatchFaceBean.getColor() >> 8);//字体颜色
        bytes[7] = (byte) (customizeWatchFaceBean.getColor() & 0xff);//字体颜色
        bytes[8] = (byte) customizeWatchFaceBean.getAboveTime();
        bytes[9] = (byte) customizeWatchFaceBean.getBelowTime();
        bytes[10] = (byte) customizeWatchFaceBean.getBgUpdate();


        NotifyWriteUtils.getInstance().sendData(buildPacket((byte) 15, (byte) 5, bytes));
    }

    /**
     * 设置自定义表盘 5610平台diy表盘
     */
    public static void setCustomWatchFace5610(CustomizeWatchFaceBean customizeWatchFaceBean) {
        LhzhLogger.error("状态：设置5610平台DIY表盘" + JsonUtils.toJson(customizeWatchFaceBean));
        // Same fields as setCustomWatchFace, but with an 8-byte face code, so the payload is 17
        // bytes. It uses the same group 15, command 5.
        byte[] bytes = new byte[17];
        byte[] faceCodeBytes = HexUtils.hexToBytes(customizeWatchFaceBean.getFaceCode());
        System.arraycopy(faceCodeBytes, 0, bytes, 0, 8);
        bytes[8] = (byte) (customizeWatchFaceBean.getTimeX() >> 8);//X轴 时间
        bytes[9] = (byte) (customizeWatchFaceBean.getTimeX() & 0xff);//X轴 时间
        bytes[10] = (byte) (customizeWatchFaceBean.getTimeY() >> 8);//Y轴 时间
        bytes[11] = (byte) (customizeWatchFaceBean.getTimeY() & 0xff);//Y轴 时间
        bytes[12] = (byte) (customizeWatchFaceBean.getColor() >> 8);//字体颜色
        bytes[13] = (byte) (customizeWatchFaceBean.getColor() & 0xff);//字体颜色
        bytes[14] = (byte) customizeWatchFaceBean.getAboveTime();
        bytes[15] = (byte) customizeWatchFaceBean.getBelowTime();
        bytes[16] = (byte) customizeWatchFaceBean.getBgUpdate();


        NotifyWriteUtils.getInstance().sendData(buildPacket((byte) 15, (byte) 5, bytes));
    }

    /**
     * 设置表盘
     */
    public static void setWatchFace(String faceCode) {
        LhzhLogger.error("状态：切换表盘");
        // Every decoded byte of the face code is sent, with no fixed length.
        byte[] bytes = HexUtils.hexToBytes(faceCode);
        NotifyWriteUtils.getInstance().sendData(buildPacket((byte) 15, (byte) 3, bytes));
    }

    /**
     * 同步所有历史数据
     */
    public static void syncAllHistory() {
        LhzhLogger.error("状态：同步所有历史数据");
        // Group 5, command 1 asks for all history; syncTodayHistory uses command 10 instead.
        NotifyWriteUtils.getInstance().sendData(buildPacket((byte) 5,
                (byte) 1, null));
    }

    /**
     * 同步当日历史数据
     */
    public static void syncTodayHistory() {
        LhzhLogger.error("状态：同步当日历史数据");
        NotifyWriteUtils.getInstance().sendData(buildPacket((byte) 5,
                (byte) 10, null));
    }

    /**
     * 设置实时步数开关
     */
    public static void setStepAutoUpdate(boolean open) {
        LhzhLogger.error("状态：实时步数开关开启 == " + open);
        // Group 5, command 6, with a one-byte on/off flag.
        NotifyWriteUtils.getInstance().sendData(buildPacket((byte) 5,
                (byte) 6, new byte[]{(byte) (open ? 1 : 0)}));
    }


    /**
     * 发送七天天气
     */
    public static void sendSevenDayWeather(List<DayWeatherBean> dayWeatherBeans) {
        // A null list throws here. The day count byte keeps only the low 8 bits of the size, and
        // each day takes 7 bytes.
        byte[] data = new byte[1 + (7 * dayWeatherBeans.size())];
        data[0] = (byte) (dayWeatherBeans.size());//天数
        try {
            for (int i = 0; i < dayWeatherBeans.size(); i++) {
                DayWeatherBean dayWeatherBean = dayWeatherBeans.get(i);

                // Year in big-endian form, then month, day and weather code. The minimum
                // temperature is rounded down and the maximum rounded up: -3.5 becomes -4 (sent as
                // 0xFC) and 25.2 becomes 26.
                byte[] dayBytes = new byte[]{
                        (byte) ((dayWeatherBean.getYear() & 0xff00) >> 8),
                        (byte) (dayWeatherBean.getYear() & 0xff),
                        (byte) dayWeatherBean.getMonth(),
                        (byte) dayWeatherBean.getDay(),
                        (byte) dayWeatherBean.getWeatherCode(),
                        (byte) Math.floor(dayWeatherBean.getTempMin()),
                        (byte) Math.ceil(dayWeatherBean.getTempMax()),
                };
                System.arraycopy(dayBytes, 0, data, 1 + i * 7, 7);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LhzhLogger.debug("sendSevenWeather: " + e.toString());
        }
        NotifyWriteUtils.getInstance().sendData(buildPacket((byte) 2, (byte) SetCallbackStatus.SET_SEVEN_DAYS_WEATHER, data));
    }


    /**
     * 解绑设备
     */
    public static void unbindDevice() {
        // The stored bind code is removed first, so it is cleared on both the connected and the
        // unconnected path.
        PrefsUtils.remove(BleManager.getInstance().getContext(), NotifyWriteUtils.BIND_CODE_KEY);

        if (BleManager.getInstance().isConnect()) {
            // When connected, the device is sent group 4, command 0. Otherwise, the local unbind
            // runs through BleDataProcessing.
            NotifyWriteUtils.getInstance().sendData(buildPacket((byte) 0x04, (byte) 0x00, null));
        } else {
            BleDataProcessing.getInstance().deviceUnbind();
        }
    }

    public static void requestDiyDialInfo() {
        // Group 15, command 4, with no payload.
        NotifyWriteUtils.getInstance().sendData(buildPacket((byte) 15,
                (byte) 0x04, null));
    }

    public static void requestDialSize() {
        // Sends the same packet as requestDialInfo: group 15, command 1.
        NotifyWriteUtils.getInstance().sendData(buildPacket((byte) 15,
                (byte) 1, null));
    }

    public static void requestDialInfo() {
        NotifyWriteUtils.getInstance().sendData(buildPacket((byte) 15,
                (byte) 1, null));
    }

    public static void restoreFactory() {
        // Group 0x0d, command 0, with no payload.
        NotifyWriteUtils.getInstance().sendData(buildPacket((byte) 0x0d,
                (byte) 0, null));
    }

    /**
     * 自定义信息发送
     */
    public static void sendCustomInfo(byte type, byte[] bytes) {
        // The caller's type becomes the command byte under group 0xf2, and the bytes are passed as
        // they are.
        NotifyWriteUtils.getInstance().sendData(buildPacket((byte) 0xf2,
                type, bytes));

    }

    /**
     * 判定设备是否使用DFU升级
     *
     * @return
     */
    public static boolean isDeviceDfu() {
        boolean isDfu = false;
        // The saved device's scan record is checked first. Without it, the boolean returned by
        // readData on the configured service and characteristic is used directly.
        BleDevice connectedDevice = PrefsUtils.getObject(BleManager.getInstance().getContext(), BleAdapterManager.KEY_BLE_DEVICE, BleDevice.class);
        if (connectedDevice != null && connectedDevice.getScanRecord() != null) {
            isDfu = isDeviceDfuByScanByte(connectedDevice.getScanRecord());
        } else {
            isDfu = BleManager.getInstance().readData(BleUuids.serviceUuid, BleUuids.charUuid);
        }
        LhzhLogger.debug("isDfu: " + isDfu);
        return isDfu;
    }


    /**
     * 判定设备是否使用DFU升级
     *
     * @return
     */
    public static boolean isDeviceDfuByScanByte(byte[] scanRecord) {
        // True when the colon-separated hex text of the scan record contains ":56:10".
        return HexUtils.toColonHex(scanRecord).contains(":56:10");
    }


    public static void getDeviceBattery() {
        // These are the standard Bluetooth Battery Service and Battery Level characteristic UUIDs;
        // the return value of readData is ignored.
        BleManager.getInstance().readData("0000180F-0000-1000-8000-00805F9B34FB", "00002A19-0000-1000-8000-00805F9B34FB");
    }

    public static void startOTA(List<OtaUpdateInfo.BinListBean> binListBeans,
                                List<OtaBean> otaBeans,
                                Cus5610OTAUtils.Callback callback) {
        // Runs in this order: set the OTA MTU from the adapter's maximum packet size, reset the
        // Cus5610 codes, create the transfer, then reset the normal writer.
        Cus5610OTANotifyWriteUtils.getInstance().setDeviceMtu(BleAdapterManager.getInstance().getMaxPacketSize());//设置OTA传输MTU
        Cus5610OTANotifyWriteUtils.getInstance().resetAll();//重置所有的发送码
        new Cus5610OTAUtils(BleManager.getInstance().getContext(), binListBeans, otaBeans, callback);
        NotifyWriteUtils.getInstance().reset();

    }
}
