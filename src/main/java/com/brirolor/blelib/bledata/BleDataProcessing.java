/*
 * Decodes byte frames received from a Bluetooth LE wearable into bean objects and forwards each
 * result to a listener registered on one shared instance. Other package classes pass raw frames to
 * the package-private parse methods. Those frames carry a command byte at index 6, a length field
 * at indexes 1–2 or 7–8, and a payload starting at index 9. The private decoders turn payload
 * slices into step, sleep, heart-rate, blood-pressure, temperature and blood-oxygen beans, and
 * drop readings outside fixed plausibility ranges. Watch-face frames are also saved to preferences
 * and can trigger a follow-up request to the device. A callback fires only while its listener
 * field is non-null.
 */
package com.brirolor.blelib.bledata;

import com.brirolor.blelib.BleDeviceConfig;
import com.brirolor.blelib.BleManager;
import com.brirolor.blelib.WriteCommandToBle;
import com.brirolor.blelib.bean.AlarmClockBean;
import com.brirolor.blelib.bean.BloodOxygenBean;
import com.brirolor.blelib.bean.BloodPressureBean;
import com.brirolor.blelib.bean.CustomizeWatchFaceBean;
import com.brirolor.blelib.bean.DayStepBean;
import com.brirolor.blelib.bean.DrinkWaterBean;
import com.brirolor.blelib.bean.HeartRateBean;
import com.brirolor.blelib.bean.SleepInfoBean;
import com.brirolor.blelib.bean.TemperatureBean;
import com.brirolor.blelib.bean.WatchFaceBean;
import com.brirolor.blelib.bluetooth.BleAdapterManager;
import com.brirolor.blelib.listener.CustomInfoChangeListener;
import com.brirolor.blelib.listener.DialInfoListener;
import com.brirolor.blelib.listener.OTAUpgradeListener;
import com.brirolor.blelib.listener.OnAlarmClockChangeListener;
import com.brirolor.blelib.listener.OnBindDeviceListener;
import com.brirolor.blelib.listener.OnDataChangeListener;
import com.brirolor.blelib.listener.OnFindPhoneListener;
import com.brirolor.blelib.listener.OnMeasureExitListener;
import com.brirolor.blelib.listener.OnMusicControlListener;
import com.brirolor.blelib.listener.OnReadBatteryListener;
import com.brirolor.blelib.listener.OnRemoteCameraListener;
import com.brirolor.blelib.listener.OnSettingInfoChangeListener;
import com.brirolor.blelib.listener.OnSettingResultListener;
import com.brirolor.blelib.listener.SyncStateListener;
import com.brirolor.blelib.push.PushPacketBuilder;
import com.brirolor.blelib.util.JsonUtils;

import ble.helper.LhzhLogger;
import ble.helper.HexUtils;
import ble.helper.PrefsUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Holds one slot per listener type; a setter replaces whatever was there, and every dispatch
 * checks for null first, so events for an unset slot are silently dropped.
 */
public class BleDataProcessing {
    /**
     * Shared instance, created lazily by getInstance and never reset here.
     */
    private static BleDataProcessing mInstance;
    private OnAlarmClockChangeListener onAlarmClockChangeListener = null;
    private OnSettingInfoChangeListener onSettingInfoChangeListener = null;
    private OnFindPhoneListener onFindPhoneListener = null;
    private OnRemoteCameraListener onRemoteCameraListener = null;
    private OnBindDeviceListener onBindDeviceListener = null;
    private OnMusicControlListener onMusicControlListener = null;
    private OnMeasureExitListener onMeasureExitListener = null;
    private OnDataChangeListener onDataChangeListener = null;
    private SyncStateListener syncStateListener = null;
    private OnSettingResultListener onSettingResultListener = null;
    private OnReadBatteryListener onReadBatteryListener=null;
    /**
     * Only stored and returned through its getter; no method in this class calls it.
     */
    private OTAUpgradeListener otaUpgradeListener;
    private CustomInfoChangeListener customInfoChangeListener=null;
    /**
     * Also handed to the static handleWatchFaceInfo by parseDialInfo, so dial callbacks go to
     * whatever was set here at the time the frame arrives.
     */
    private DialInfoListener dialInfoListener=null;

    /**
     * Reads one blood-oxygen sample: date in bytes 0–1, seconds since midnight in bytes 4–7, and
     * the reading in byte 11, passed as a signed byte with no range check. The payload must be at
     * least 12 bytes or the indexing throws.
     */
    private BloodOxygenBean getBoData(byte[] data) {
        String dateStr = getDateStr(new byte[]{data[0], data[1]});
        BloodOxygenBean bean = new BloodOxygenBean();

        // Seconds are split into h:m:s; e.g. 45296 gives hour 12, minute 754 % 60 = 34, second 56,
        // so the time is "<date> 12:34:56". The hour is not wrapped, so values of 86400 or more
        // print hours above 23.
        int second = HexUtils.bytesToInt(data[4], data[5], data[6], data[7]);
        int hour = second / 3600;
        int minute = (second/60)%60;
        int secondFinal = second % 60;
        String time = String.format(Locale.ENGLISH,"%s %02d:%02d:%02d",dateStr, hour, minute, secondFinal) ;
        bean.setTime(time);
        bean.setValue(data[11]);

        return bean;
    }

    /**
     * The payload has the date in bytes 0–1 and a declared record count in byte 3, followed by
     * 8-byte records starting at offset 4. Each record holds a seconds-of-day time in bytes 0–3,
     * systolic pressure in byte 6 and diastolic pressure in byte 7.
     */
    private List<BloodPressureBean> getBpList(byte[] data) {
        List<BloodPressureBean> bloodPressureBeanList = new ArrayList<>();
        String dateStr = getDateStr(new byte[]{data[0], data[1]});

        // The count is clamped to the records that actually fit, so a declared count larger than
        // the payload cannot push arraycopy past the end.
        int dataCount = recordCount(HexUtils.bytesToInt(new byte[]{data[3]}), data.length, 4, 8);
        for (int i = 0; i < dataCount; i++) {
            byte[] bytes = new byte[8];
            System.arraycopy(data, 4 + i * 8, bytes, 0, 8);

            BloodPressureBean bean = new BloodPressureBean();

            int second = HexUtils.bytesToInt(bytes[0], bytes[1], bytes[2], bytes[3]);
            int hour = second / 3600;
            int minute = (second/60)%60;
            int secondFinal = second % 60;
            String time = String.format(Locale.ENGLISH,"%s %02d:%02d:%02d",dateStr, hour, minute, secondFinal) ;
            bean.setTime(time);
            int systolic=HexUtils.bytesToInt(new byte[]{bytes[6]});
            int diastolic=HexUtils.bytesToInt(new byte[]{bytes[7]});
            bean.setBpSystolic(systolic);
            bean.setBpDiastolic(diastolic);
            // The bean is already filled, but it is discarded unless systolic is in 50..300 and
            // diastolic is in 30..200 (both inclusive).
            if (systolic > 300 || systolic < 50 || diastolic > 200 || diastolic < 30)continue;
            bloodPressureBeanList.add(bean);
        }
        return bloodPressureBeanList;
    }

    /**
     * Returns how many whole records of the given size fit after the offset, capped by the
     * declared count and floored at 0. Example: declared 5, available 30, offset 4, size 8 gives
     * min(5, 26/8=3) = 3. A negative declared count, or an available length below the offset,
     * yields 0.
     */
    private static int recordCount(int declared, int available, int offset, int size) {
        return Math.max(0, Math.min(declared, (available - offset) / size));
    }

    /**
     * Unpacks a 2-byte packed date. The year is 2000 plus bits 6..1 of the first byte. The month
     * is 4 bits: bit 0 of the first byte on top of bits 7..5 of the second. The day is the low 5
     * bits of the second byte. Anything other than exactly two bytes gives an empty string.
     */
    private String getDateStr(byte[] dateData) {
        return dateData == null || dateData.length != 2 ? "" :
                String.format(Locale.ENGLISH,"%04d-%02d-%02d", ((((int) dateData[0])&0x7f) >> 1)+2000, ((((int) dateData[0])&0x01) << 3) + ((((int) dateData[1])&0xe0) >> 5), ((int) dateData[1])&0x1f);
    }

    /**
     * Builds 24 hourly slots from 8-byte blocks starting at offset 2, so the payload needs at
     * least 2 + 24*8 = 194 bytes. No clamping is done, and a shorter payload throws.
     */
    private DayStepBean getHourStep(byte[] data) {
        DayStepBean bean = new DayStepBean();
        bean.setDate(getDateStr(new byte[]{data[0], data[1]}));

        List<DayStepBean.HourDataBean> hourDataList = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            DayStepBean.HourDataBean hourData = new DayStepBean.HourDataBean();
            byte[] bytes = new byte[8];
            System.arraycopy(data, 2 + i * 8, bytes, 0, 8);

            int step;
            int distance;
            int calories;
            step = HexUtils.bytesToInt(new byte[]{bytes[0], bytes[1]});
            distance = HexUtils.bytesToInt(new byte[]{bytes[2], bytes[3]});
            calories = HexUtils.bytesToInt(bytes[4], bytes[5], bytes[6], bytes[7]);
            // 0xFFFF in the step field marks an empty hour, and all three values become -1 so
            // callers can tell it apart from a real zero.
            if (step == 0xFFFF) {
                step = distance = calories = -1;
            } else if (step > 20000) { //修复步数异常大的情况
                // Over-limit hours are clamped to 20000 steps and 20000 distance, with calories
                // set to 20000*20 = 400000, instead of being dropped, so the list always keeps 24
                // entries.
                step = distance = 20000;
                calories = 20000 * 20;
            }
            hourData.setStep(step);
            hourData.setDistance(distance);
            hourData.setCalorie(calories);
            hourDataList.add(hourData);
        }
        bean.setHourDataList(hourDataList);

        return bean;
    }

    /**
     * Uses the same layout and clamped record count as getBpList, but the reading is byte 7 of
     * each record and only values 40..160 inclusive are kept.
     */
    private List<HeartRateBean> getHrList(byte[] data) {
        List<HeartRateBean> heartRateBeanList = new ArrayList<>();
        String dateStr = getDateStr(new byte[]{data[0], data[1]});

        int dataCount = recordCount(HexUtils.bytesToInt(new byte[]{data[3]}), data.length, 4, 8);
        for (int i = 0; i < dataCount; i++) {
            byte[] bytes = new byte[8];
            System.arraycopy(data, 4 + i * 8, bytes, 0, 8);

            HeartRateBean bean = new HeartRateBean();

            int second = HexUtils.bytesToInt(bytes[0], bytes[1], bytes[2], bytes[3]);
            int hour = second / 3600;
            int minute = (second/60)%60;
            int secondFinal = second % 60;
            String time = String.format(Locale.ENGLISH,"%s %02d:%02d:%02d",dateStr, hour, minute, secondFinal) ;
            bean.setTime(time);

            int heartValue = HexUtils.bytesToInt(new byte[]{bytes[7]});
            bean.setValue(heartValue);
            if (heartValue > 160 || heartValue < 40)continue;
            heartRateBeanList.add(bean);
        }
        return heartRateBeanList;
    }

    /**
     * Double-checked lazy creation: the lock is taken only while the instance is still null, and
     * every later call returns the same object.
     */
    public static BleDataProcessing getInstance() {
        if (mInstance == null) {
            synchronized (BleDataProcessing.class) {
                if (mInstance == null) {
                    mInstance = new BleDataProcessing();
                }
            }
        }
        return mInstance;
    }

    /**
     * Durations are in bytes 4–5 (light), 6–7 (deep) and 10–11 (rem); start and end are in bytes
     * 2–3 and 8–9, so the payload needs at least 12 bytes.
     */
    private SleepInfoBean getSleepInfo(byte[] data) {
        SleepInfoBean bean = new SleepInfoBean();
        bean.setDate(getDateStr(new byte[]{data[0], data[1]}));
        bean.setStartTime(HexUtils.bytesToInt(new byte[]{data[2], data[3]}));
        bean.setLightTime(HexUtils.bytesToInt(new byte[]{data[4], data[5]}));
        bean.setDeepTime(HexUtils.bytesToInt(new byte[]{data[6], data[7]}));
        bean.setRemTime(HexUtils.bytesToInt(new byte[]{data[10], data[11]}));
        // If any one duration exceeds 1439, a full day in minutes minus one, all three are zeroed
        // together. Start and end times are still reported unchanged.
        if (bean.getLightTime()>24*60-1||bean.getDeepTime()>24*60-1||bean.getRemTime()>24*60-1){
            bean.setLightTime(0);
            bean.setDeepTime(0);
            bean.setRemTime(0);
        }
        bean.setEndTime(HexUtils.bytesToInt(new byte[]{data[8], data[9]}));
        return bean;
    }

    /**
     * Uses the same record layout and count clamping as getBpList. Each temperature is byte 6 as
     * the whole part plus byte 7 as tenths.
     */
    private List<TemperatureBean> getTempList(byte[] data) {
        List<TemperatureBean> temperatureBeanList = new ArrayList<>();
        String dateStr = getDateStr(new byte[]{data[0], data[1]});

        int dataCount = recordCount(HexUtils.bytesToInt(new byte[]{data[3]}), data.length, 4, 8);
        for (int i = 0; i < dataCount; i++) {
            byte[] bytes = new byte[8];
            System.arraycopy(data, 4 + i * 8, bytes, 0, 8);

            TemperatureBean bean = new TemperatureBean();

            int second = HexUtils.bytesToInt(bytes[0], bytes[1], bytes[2], bytes[3]);
            int hour = second / 3600;
            int minute = (second/60)%60;
            int secondFinal = second % 60;
            String time = String.format(Locale.ENGLISH,"%s %02d:%02d:%02d",dateStr, hour, minute, secondFinal) ;
            bean.setTime(time);
            // Example: bytes 36 and 5 give 36 + 5/10.0 = 36.5. Byte 7 is a signed Java byte, so
            // values above 127 subtract instead of add.
            double value = HexUtils.bytesToInt(new byte[]{bytes[6]})+(double)bytes[7]/10;
            bean.setValue(value);
            // Only readings from 30.0 to 50.0 inclusive are kept.
            if (value > 50 || value < 30)continue;
            temperatureBeanList.add(bean);
        }
        return temperatureBeanList;
    }

    /**
     * Static so callers can pass any listener. The control byte chooses the branch: 0x02 is a dial
     * list, 0x05 is custom-dial settings, 0x09 is a dial list that is also saved. Any other
     * control only gets logged. BleDeviceConfig.is8Bytes sets whether dial codes are 8 or 2 bytes
     * wide.
     */
    public static void handleWatchFaceInfo(byte control, byte[] value, DialInfoListener dialInfoListener) {
        LhzhLogger.error("handleWatchFaceInfo: " + HexUtils.toHexString(value));
        WatchFaceBean watchFaceBean;
        // Layout: count in byte 0, current code right after it, then the listed codes. Each code
        // is turned into a hex string.
        if (control == 0x02) {
            watchFaceBean = new WatchFaceBean();
            watchFaceBean.setNum(value[0]);
            if (BleDeviceConfig.is8Bytes) {
                byte[] current = new byte[8];
                System.arraycopy(value, 1, current, 0, 8);
                watchFaceBean.setCurrentCode(HexUtils.toHexString(current));
                // Codes begin at offset 9 (1 count byte plus an 8-byte current code). Example:
                // count 2 with a 33-byte value gives min(2, 24/8=3) = 2.
                String[] watchFaceCodeArr = new String[recordCount(watchFaceBean.getNum(), value.length, 9, 8)];
                for (int i = 0; i < watchFaceCodeArr.length; i++) {
                    byte[] watchFaceCode = new byte[8];
                    System.arraycopy(value, 9 + i * 8, watchFaceCode, 0, 8);
                    watchFaceCodeArr[i] = HexUtils.toHexString(watchFaceCode);
                }
                watchFaceBean.setWatchFaceCodeArr(watchFaceCodeArr);
            } else {
                watchFaceBean.setCurrentCode(HexUtils.toHexString(Arrays.copyOfRange(value, 1, 3)));
                // Codes begin at offset 3 (1 count byte plus a 2-byte current code). Example:
                // count 3 with a 17-byte value gives min(3, 14/2=7) = 3.
                String[] watchFaceCodeArr = new String[recordCount(watchFaceBean.getNum(), value.length, 3, 2)];
                for (int i = 0; i < watchFaceCodeArr.length; i++) {
                    byte[] watchFaceCode = new byte[2];
                    System.arraycopy(value, 3 + i * 2, watchFaceCode, 0, 2);
                    watchFaceCodeArr[i] = HexUtils.toHexString(watchFaceCode);
                }
                watchFaceBean.setWatchFaceCodeArr(watchFaceCodeArr);
            }

            //按分辨率设置默认表盘大小
            int deviceResolutionRatio = BleDeviceConfig.deviceResolutionRatio;
            // Resolution 1 and 2 use fixed default sizes. From 16 upward, the sizes come from the
            // frame itself. Other values leave the defaults unset.
            if (deviceResolutionRatio == 1) {
                watchFaceBean.setDefaultDialSize(266240L);
                watchFaceBean.setDefaultPaperSize(118784L);
            } else if (deviceResolutionRatio == 2) {
                watchFaceBean.setDefaultDialSize(90112L);
                watchFaceBean.setDefaultPaperSize(32768L);
            } else if (deviceResolutionRatio >= 16) {
                // The last 8 bytes hold two big-endian unsigned 32-bit sizes, paper first and then
                // dial. The first byte is widened to long before the 24-bit shift, so high values
                // don't go negative.
                watchFaceBean.setDefaultPaperSize((((long) (value[value.length - 8] & 0xff)) << 24) + ((value[value.length - 7] & 0xff) << 16) + ((value[value.length - 6] & 0xff) << 8) + (value[value.length - 5] & 0xff));
                watchFaceBean.setDefaultDialSize((((long) (value[value.length - 4] & 0xff)) << 24) + ((value[value.length - 3] & 0xff) << 16) + ((value[value.length - 2] & 0xff) << 8) + (value[value.length - 1] & 0xff));
            }

            LhzhLogger.error("WatchFaceBean: " + JsonUtils.toJson(watchFaceBean));
            if (dialInfoListener != null)
                dialInfoListener.onDialBean(watchFaceBean);
        } else if (control == 0x05) {
            // Offsets depend on code width: after the face code come big-endian 16-bit time X,
            // time Y and color, then three single-byte fields. That needs 17 bytes in 8-byte mode
            // and 11 bytes in 2-byte mode.
            CustomizeWatchFaceBean customizeWatchFaceBean = new CustomizeWatchFaceBean();
            if (BleDeviceConfig.is8Bytes) {
                byte[] faceCode = new byte[8];
                System.arraycopy(value, 0, faceCode, 0, 8);
                customizeWatchFaceBean.setFaceCode(HexUtils.toHexString(faceCode));
                customizeWatchFaceBean.setTimeX(((value[8] & 0xff) << 8) + (value[9] & 0xff));
                customizeWatchFaceBean.setTimeY(((value[10] & 0xff) << 8) + (value[11] & 0xff));
                customizeWatchFaceBean.setColor(((value[12] & 0xff) << 8) + (value[13] & 0xff));
                customizeWatchFaceBean.setAboveTime(value[14]);
                customizeWatchFaceBean.setBelowTime(value[15]);
                customizeWatchFaceBean.setBgUpdate(value[16]);
            } else {
                byte[] current = new byte[2];
                System.arraycopy(value, 0, current, 0, 2);
                customizeWatchFaceBean.setFaceCode(HexUtils.toHexString(current));
                customizeWatchFaceBean.setTimeX(((value[2] & 0xff) << 8) + (value[3] & 0xff));
                customizeWatchFaceBean.setTimeY(((value[4] & 0xff) << 8) + (value[5] & 0xff));
                customizeWatchFaceBean.setColor(((value[6] & 0xff) << 8) + (value[7] & 0xff));
                customizeWatchFaceBean.setAboveTime(value[8]);
                customizeWatchFaceBean.setBelowTime(value[9]);
                customizeWatchFaceBean.setBgUpdate(value[10]);
            }
            LhzhLogger.error("CustomizeWatchFaceBean: " + JsonUtils.toJson(customizeWatchFaceBean));

            // The custom-dial settings are saved to preferences before the listener is told, so a
            // listener that reads preferences sees the new values.
            PrefsUtils.putObject(BleManager.getInstance().getContext(),"SHAREDPREFERENCES_KEY_CUSTOMIZE_WATCH_FACE_SETTING",customizeWatchFaceBean);
            if (dialInfoListener != null)
                dialInfoListener.onDiyDialBean(customizeWatchFaceBean);
        } else if (control == 0x09) {
            // Same list decoding as control 0x02, but the sizes are always read from the last 8
            // bytes whatever the resolution, and the bean is saved to preferences.
            watchFaceBean = new WatchFaceBean();
            watchFaceBean.setNum(value[0]);
            if (BleDeviceConfig.is8Bytes) {
                byte[] current = new byte[8];
                System.arraycopy(value, 1, current, 0, 8);
                watchFaceBean.setCurrentCode(HexUtils.toHexString(current));
                String[] watchFaceCodeArr = new String[recordCount(watchFaceBean.getNum(), value.length, 9, 8)];
                for (int i = 0; i < watchFaceCodeArr.length; i++) {
                    byte[] watchFaceCode = new byte[8];
                    System.arraycopy(value, 9 + i * 8, watchFaceCode, 0, 8);
                    watchFaceCodeArr[i] = HexUtils.toHexString(watchFaceCode);
                }
                watchFaceBean.setWatchFaceCodeArr(watchFaceCodeArr);

                // If the current code's hex text is not found as a substring of the list's JSON,
                // the first listed code is reported as current instead.
                if (watchFaceCodeArr.length > 0 && watchFaceCodeArr[watchFaceCodeArr.length - 1] != null && !JsonUtils.toJson(watchFaceCodeArr).contains(String.valueOf(watchFaceBean.getCurrentCode()))) {
                    watchFaceBean.setCurrentCode(watchFaceCodeArr[0]);
                }
            } else {
                byte[] current = new byte[2];
                System.arraycopy(value, 1, current, 0, 2);
                watchFaceBean.setCurrentCode(HexUtils.toHexString(current));
                String[] watchFaceCodeArr = new String[recordCount(watchFaceBean.getNum(), value.length, 3, 2)];
                for (int i = 0; i < watchFaceCodeArr.length; i++) {
                    byte[] watchFaceCode = new byte[2];
                    System.arraycopy(value, 3 + i * 2, watchFaceCode, 0, 2);
                    watchFaceCodeArr[i] = HexUtils.toHexString(watchFaceCode);
                }
                watchFaceBean.setWatchFaceCodeArr(watchFaceCodeArr);
                // In 2-byte mode the fallback is not the first list entry: it is the current code
                // with its two bytes swapped (value[2] before value[1]).
                if (watchFaceCodeArr.length > 0 && watchFaceCodeArr[watchFaceCodeArr.length - 1] != null && !JsonUtils.toJson(watchFaceCodeArr).contains(String.valueOf(watchFaceBean.getCurrentCode()))) {
                    watchFaceBean.setCurrentCode(HexUtils.toHexString(new byte[]{value[2], value[1]}));
                }
            }
            // Requires the value to end with the 8 size bytes; a value shorter than 8 bytes throws
            // here.
            watchFaceBean.setDefaultPaperSize((((long) (value[value.length - 8] & 0xff)) << 24) + ((value[value.length - 7] & 0xff) << 16) + ((value[value.length - 6] & 0xff) << 8) + (value[value.length - 5] & 0xff));
            watchFaceBean.setDefaultDialSize((((long) (value[value.length - 4] & 0xff)) << 24) + ((value[value.length - 3] & 0xff) << 16) + ((value[value.length - 2] & 0xff) << 8) + (value[value.length - 1] & 0xff));

            LhzhLogger.error("WatchFaceBean: " + JsonUtils.toJson(watchFaceBean));
            PrefsUtils.putObject(BleManager.getInstance().getContext(),"SHAREDPREFERENCES_KEY_WATCH_FACE_SETTING",watchFaceBean);
            if (dialInfoListener != null)
                dialInfoListener.onDialBean(watchFaceBean);
        }
    }

    /**
     *      设备解绑
     */
    public void deviceUnbind() {
        // The listener is told first, and the link is dropped only if BleManager still reports a
        // connection.
        if (onBindDeviceListener != null) onBindDeviceListener.onUnbindSuccess();
        if (BleManager.getInstance().isConnect()) BleAdapterManager.getInstance().disconnect();
    }

    public DialInfoListener getDialInfoListener() {
        return dialInfoListener;
    }

    public OTAUpgradeListener getOtaUpgradeListener() {
        return otaUpgradeListener;
    }

    void parseBattery(int battery){
        if (onReadBatteryListener != null)onReadBatteryListener.onReadBattery(battery);
    };

    /**
     * Keys that are not listed, such as 0x07 or anything above 0x10, do nothing. The value byte is
     * used only by the bind case.
     */
    void parseControlCommand(byte key, byte value) {
        LhzhLogger.debug("BleDataProcessing - parseControlCommand key: " + key);
        switch (key) {
            case 0x01://手机应用查找手机应用
                if (onFindPhoneListener != null) onFindPhoneListener.onFindPhone();
                break;
            case 0x02://手机应用相机控制指令
                if (onRemoteCameraListener != null) onRemoteCameraListener.onTakePicture();
                break;
            case 0x03://手机应用相机控制指令
                if (onRemoteCameraListener != null) onRemoteCameraListener.onOpenCamera();
                break;
            case 0x04://手机应用相机控制指令
                if (onRemoteCameraListener != null) onRemoteCameraListener.onCloseCamera();
                break;
            case 0x05://退出心率精简版工程测量
                if (onMeasureExitListener != null) onMeasureExitListener.onHRExit();
                break;
            case 0x06://退出血压精简版工程测量
                if (onMeasureExitListener != null) onMeasureExitListener.onBPExit();
                break;
            case 0x08://绑定手机APP通知
                // The pairing reply goes out before the listener runs, so it is sent even when no
                // bind listener is set.
                NotifyWriteUtils.getInstance().sendData(PushPacketBuilder.buildPairingPacket(true));
                if (onBindDeviceListener != null) onBindDeviceListener.onBind(value==0x01);
                break;
            case 0x09://拒绝绑定
                if (onBindDeviceListener != null) onBindDeviceListener.onRefuse();
                // Disconnects after a refusal whether or not a listener is set.
                BleAdapterManager.getInstance().disconnect();
                break;
            case 0x0A://音乐控制:播放
                if (onMusicControlListener != null) onMusicControlListener.onMusicPlay();
                break;
            case 0x0B://音乐控制:暂停
                if (onMusicControlListener != null) onMusicControlListener.onMusicPause();
                break;
            case 0x0C://音乐控制:上一首
                if (onMusicControlListener != null) onMusicControlListener.onMusicLast();
                break;
            case 0x0D://音乐控制:下一首
                if (onMusicControlListener != null) onMusicControlListener.onMusicNext();
                break;
            case 0x0E://退出体温精简版工程测量
                if (onMeasureExitListener != null) onMeasureExitListener.onTemperatureExit();
                break;
            case 0x0F://手机应用 查找手机 关闭
                if (onFindPhoneListener != null) onFindPhoneListener.onFindPhoneEnd();
                break;
            case 0x10://退出血氧精简版工程测量
                if (onMeasureExitListener != null) onMeasureExitListener.onBOExit();
                break;
        }
    }

    /**
     * Byte 6 is passed as the info type, along with everything from index 9 on. Frames of 9 bytes
     * or fewer pass null instead of an empty array. Example: a 12-byte frame gives a 3-byte value.
     */
    void parseCustomInfo(byte[] data){
        byte[] value;
        if (data.length >= 10) {
            value = new byte[data.length - 9];
            System.arraycopy(data, 9, value, 0, data.length - 9);
        } else
            value = null;
        if (customInfoChangeListener != null)
            customInfoChangeListener.onCustomInfoChange(data[6], value);
    };

    void parseDialInfo(byte[] data){
        LhzhLogger.error("0x0F 表盘相关指令");
        // Frames too short to reach the payload start are ignored. An exactly 9-byte frame passes
        // an empty value.
        if (data.length < 9) return;
        byte[] value = new byte[data.length - 9];
        System.arraycopy(data, 9, value, 0, data.length - 9);
        // The dial bean callback runs first, so onDialBean comes before the onDialSizeChange calls
        // below.
        handleWatchFaceInfo(data[6], value, dialInfoListener);

        // For 0x02 and 0x09 the dial size is read again from the frame's last 4 bytes, the same
        // bytes handleWatchFaceInfo uses as default dial size.
        if (data[6] == 0x02) {
            //表盘运动指令反馈
            if (dialInfoListener != null)
                dialInfoListener.onDialSizeChange(HexUtils.bytesToInt(data[data.length - 4], data[data.length - 3], data[data.length - 2], data[data.length - 1]));

            //获取当前个性化表盘信息
            if (BleDeviceConfig.isSupportWatchFaceCustomize) {
                // The custom-dial request is only sent after a dial-list frame (0x02), and only
                // when the device config says customization is supported.
                WriteCommandToBle.requestDiyDialInfo();
            }
        } else if (data[6] == 0x05) {
            //获取当前个性化表盘信息
        } else if (data[6] == 0x06 && data[9] == 0x01) {
            //自定义表盘替换成功
        } else if (data[6] == 0x09) {
            //表盘切换
            if (dialInfoListener != null)
                dialInfoListener.onDialSizeChange(HexUtils.bytesToInt(data[data.length - 4], data[data.length - 3], data[data.length - 2], data[data.length - 1]));
        } else if (data[6] == 0x08) {
            //表盘参数指令
            byte dialParam = data[9];
        }
    };

    /**
     * Fixed offsets 9–14: lunch-break flag, switch, interval, start, end, repeat. The interval
     * byte counts 15-minute steps, e.g. 4 gives 60. Repeat keeps only the low 7 bits.
     */
    public void parseDrinkWater(byte[] data) {
        DrinkWaterBean bean = new DrinkWaterBean();
        bean.setLunchBreak(data[9]&0xff);
        bean.setSwitchCtr(data[10]&0xff);
        bean.setTime((data[11]&0xff)*15);
        bean.setStartTime(data[12]&0xff);
        bean.setEndTime(data[13]&0xff);
        bean.setRepeat(data[14]&0x7F);
        LhzhLogger.debug("喝水信息"+ JsonUtils.toJson(bean));
        if (onSettingInfoChangeListener != null) onSettingInfoChangeListener.onDrinkWaterChange(bean);
    }

    /**
     * Dispatches health frames by command byte 6. Each decoder gets only the payload slice, not
     * the frame header.
     */
    void parseHealthData(byte[] value) {
        // The length field in bytes 1–2 counts 5 bytes beyond the payload. Example: 17 gives a
        // 12-byte payload, which needs a frame of at least 21 bytes.
        int payLength = HexUtils.bytesToInt(new byte[]{value[1], value[2]}) - 5;
        // Rejects declared lengths that are negative or run past the frame, so the copy below
        // stays in bounds.
        if (payLength < 0 || payLength > value.length - 9) return;
        byte[] pay = new byte[payLength];
        System.arraycopy(value, 9, pay, 0, pay.length);
        switch (value[6] & 0xff) {
            case 0x02:
                // Each decoder runs only when a data listener is set, so with no listener a
                // malformed payload is never parsed.
                if (onDataChangeListener != null) onDataChangeListener.onDayStepChange(getHourStep(pay));
                break;
            case 0x09:
                if (onDataChangeListener != null) onDataChangeListener.onSleepChange(getSleepInfo(pay));
                break;
            case 0x04:
                if (onDataChangeListener != null) onDataChangeListener.onHRChange(getHrList(pay));
                break;
            case 0x05:
                if (onDataChangeListener != null) onDataChangeListener.onBPChange(getBpList(pay));
                break;
            case 0x0D:
                if (onDataChangeListener != null) onDataChangeListener.onTemperatureChange(getTempList(pay));
                break;
            case 0x07:
                if (syncStateListener != null) syncStateListener.onSyncStart();
                break;
            case 0x08:
                if (syncStateListener != null) syncStateListener.onSyncEnd();
                break;
            case 0x0e:
                if (onDataChangeListener != null)
                    onDataChangeListener.onBOChange(getBoData(pay));
                break;
            case 0x0C:
                // Real-time totals are three 4-byte fields in payload bytes 0–11, so this case
                // needs at least 12 payload bytes. It parses even with no listener set.
                int realSteps = HexUtils.bytesToInt(pay[0], pay[1], pay[2], pay[3]);
                int realDistance = HexUtils.bytesToInt(pay[4], pay[5], pay[6], pay[7]);
                int realCalories = HexUtils.bytesToInt(pay[8], pay[9], pay[10], pay[11]);
                // If any total is above its ceiling (240000 steps, 192000 distance, 4464000
                // calories), all three are reported as 0 together.
                if (realSteps > 20000 * 12 || realDistance > 192000 || realCalories > 4464000) {
                    realSteps = realDistance = realCalories = 0;
                }
                if (onDataChangeListener != null) {
                    onDataChangeListener.onRealTimeStepChange(realSteps, realDistance, realCalories);
                }
                break;
        }
    }

    /**
     * Reads a fixed-offset settings frame. The unconditional part reaches index 71, so the frame
     * needs at least 72 bytes. Times are big-endian minutes of the day, split into hour and
     * minute; e.g. 0x01,0x68 = 360 gives 6:00.
     */
    void parseSettingInfo(byte[] mBleByteData){
        // Byte 21 gives the first flag and byte 20 the second. The interval is byte 24 in
        // 15-minute steps plus 30, e.g. 2 gives 60, and repeat keeps the low 7 bits of byte 27.
        if (onSettingInfoChangeListener != null)
            onSettingInfoChangeListener.onSedentaryInfoChange((mBleByteData[21]&0xff) == 1,(mBleByteData[20]&0xff) == 1,((mBleByteData[22]&0xff) << 8) + (mBleByteData[23]&0xff),((mBleByteData[24]&0xff)*15)+30,mBleByteData[25]&0xff,mBleByteData[26]&0xff,mBleByteData[27]&0x7F);
        // Eleven on/off flags come from consecutive bytes 29 through 39, each true only when the
        // byte equals exactly 1.
        if (onSettingInfoChangeListener != null)
            onSettingInfoChangeListener.onNotifySettingChange((mBleByteData[29]&0xff) == 1,(mBleByteData[30]&0xff) == 1,(mBleByteData[31]&0xff) == 1
                    ,(mBleByteData[32]&0xff) == 1,(mBleByteData[33]&0xff) == 1,(mBleByteData[34]&0xff) == 1
                    ,(mBleByteData[35]&0xff) == 1,(mBleByteData[36]&0xff) == 1,(mBleByteData[37]&0xff) == 1
                    ,(mBleByteData[38]&0xff) == 1,(mBleByteData[39]&0xff) == 1);
        int sleepStartTime = ((mBleByteData[42]&0xff) << 8) + (mBleByteData[43]&0xff);
        int sleepEndTime = ((mBleByteData[44]&0xff) << 8) + (mBleByteData[45]&0xff);
        if (onSettingInfoChangeListener != null)
            onSettingInfoChangeListener.onSleepMonitorChange((mBleByteData[41]&0xff) == 1,sleepStartTime/60,sleepStartTime%60,
                    sleepEndTime/60,sleepEndTime%60);
        if (onSettingInfoChangeListener != null)
            onSettingInfoChangeListener.onWearHandChange((mBleByteData[47]&0xff) == 1);
        if (onSettingInfoChangeListener != null)
            onSettingInfoChangeListener.onLanguageChange(mBleByteData[49]);
        if (onSettingInfoChangeListener != null)
            onSettingInfoChangeListener.onVibrationChange((mBleByteData[50]&0xff) == 1);

        int brightenStartTime = ((mBleByteData[53]&0xff) << 8) + (mBleByteData[54]&0xff);
        int brightenEndTime = ((mBleByteData[55]&0xff) << 8) + (mBleByteData[56]&0xff);
        if (onSettingInfoChangeListener != null)
            onSettingInfoChangeListener.onRaiseBrighten((mBleByteData[52]&0xff) == 1,brightenStartTime/60,brightenStartTime%60,
                    brightenEndTime/60,brightenEndTime%60);

        int autoHrTestStartTime = ((mBleByteData[62]&0xff) << 8) + (mBleByteData[63]&0xff);
        int autoHrTestEndTime = ((mBleByteData[64]&0xff) << 8) + (mBleByteData[65]&0xff);
        if (onSettingInfoChangeListener != null) {
            // Flags come from bytes 58 and 59, and the 16-bit value from bytes 60–61 is passed
            // last, after the start and end times.
            onSettingInfoChangeListener.onHrAutoTestChange((mBleByteData[58]&0xff) == 1,(mBleByteData[59]&0xff) == 1,
                    autoHrTestStartTime/60,autoHrTestStartTime%60,
                    autoHrTestEndTime/60,autoHrTestEndTime%60,((mBleByteData[60]&0xff) << 8) + (mBleByteData[61]&0xff));
        }

        int dndStartTime = ((mBleByteData[68]&0xff) << 8) + (mBleByteData[69]&0xff);
        int dndEndTime = ((mBleByteData[70]&0xff) << 8) + (mBleByteData[71]&0xff);
        if (onSettingInfoChangeListener != null) {
            onSettingInfoChangeListener.onDNDSettingChange((mBleByteData[67]&0xff) == 1,dndStartTime/60,dndStartTime%60,
                    dndEndTime/60,dndEndTime%60);
        }

        // The temperature block is optional: it is read only when the frame reaches index 79, so
        // shorter frames simply skip this callback.
        if (mBleByteData.length>=80) {
            int autoTempTestStartTime = ((mBleByteData[76]&0xff) << 8) + (mBleByteData[77]&0xff);
            int autoTempTestEndTime = ((mBleByteData[78]&0xff) << 8) + (mBleByteData[79]&0xff);
            if (onSettingInfoChangeListener != null) {
                onSettingInfoChangeListener.onTemperatureAutoTestChange((mBleByteData[73]&0xff) == 1, autoTempTestStartTime/60,autoTempTestStartTime%60,
                        autoTempTestEndTime/60,autoTempTestEndTime%60,((mBleByteData[74]&0xff) << 8) + (mBleByteData[75]&0xff));
            }
        }


    };

    /**
     * Each alarm is a 5-byte record after index 9; only the record's last four bytes (10–13 + i*5)
     * are read.
     */
    void parseAlarmClockInfo(byte[] value){
        List<AlarmClockBean> alarmClocksList = new ArrayList<>();
        // The final 0xFF mask keeps only byte 8, so dataLen is 0..255 and at most 51 records are
        // considered.
        int dataLen = (((value[7] & 0xFF) << 8) + (value[8] & 0xFF)) & 0xFF;
        // The clamp is against the real frame length: for the last counted record, byte 13+i*5 is
        // the record's final byte, so every read stays in bounds.
        int clockCount = recordCount(dataLen / 5, value.length, 9, 5);
        for (int i = 0; i < clockCount; i++) {
            AlarmClockBean alarmClockBean = new AlarmClockBean();
            // Hour is 5 bits: bit 0 of byte 10 on top of the high nibble of byte 11. Example: 0x01
            // and 0x23 give 16 + 2 = 18.
            alarmClockBean.setHour((((value[10+i*5] & 0x01) << 4)+((value[11+i*5] & 0xFF) >>4)));
            // Minute is 6 bits: the low nibble of byte 11 shifted left 2, plus the top 2 bits of
            // byte 12. Example: 0x23 and 0x80 give 12 + 2 = 14.
            alarmClockBean.setMinute((((value[11+i*5] & 0x0F) << 2)+((value[12+i*5] & 0xFF) >>6)));
            alarmClockBean.setRepeat(value[13+i*5]&0x7F);
            // The 5- and 6-bit fields can reach 31 and 63, so impossible times are skipped instead
            // of reported.
            if (alarmClockBean.getHour() > 23 || alarmClockBean.getMinute() > 59) continue;
            alarmClocksList.add(alarmClockBean);
        }
        // The list is delivered even when empty, so a frame with no valid alarms clears the
        // listener's view.
        if (onAlarmClockChangeListener != null)
            onAlarmClockChangeListener.onChange(alarmClocksList);
    };

    /**
     * Each setter overwrites the single slot for its type; passing null stops that type of
     * callback.
     */
    public void setCustomInfoChangeListener(CustomInfoChangeListener customInfoChangeListener) {
        this.customInfoChangeListener = customInfoChangeListener;
    }

    public void setDialInfoListener(DialInfoListener dialInfoListener) {
        this.dialInfoListener = dialInfoListener;
    }

    public void setOnAlarmClockChangeListener(OnAlarmClockChangeListener onAlarmClockChangeListener) {
        this.onAlarmClockChangeListener = onAlarmClockChangeListener;
    }

    public void setOnBindDeviceListener(OnBindDeviceListener onBindDeviceListener) {
        this.onBindDeviceListener = onBindDeviceListener;
    }

    public void setOnDataChangeListener(OnDataChangeListener onDataChangeListener) {
        this.onDataChangeListener = onDataChangeListener;
    }

    public void setOnFindPhoneListener(OnFindPhoneListener onFindPhoneListener) {
        this.onFindPhoneListener = onFindPhoneListener;
    }

    public void setOnMeasureExitListener(OnMeasureExitListener onMeasureExitListener) {
        this.onMeasureExitListener = onMeasureExitListener;
    }

    public void setOnMusicControlListener(OnMusicControlListener onMusicControlListener) {
        this.onMusicControlListener = onMusicControlListener;
    }

    public void setOnReadBatteryListener(OnReadBatteryListener onReadBatteryListener) {
        this.onReadBatteryListener = onReadBatteryListener;
    }

    public void setOnRemoteCameraListener(OnRemoteCameraListener onRemoteCameraListener) {
        this.onRemoteCameraListener = onRemoteCameraListener;
    }

    public void setOnSettingInfoChangeListener(OnSettingInfoChangeListener onSettingInfoChangeListener) {
        this.onSettingInfoChangeListener = onSettingInfoChangeListener;
    }

    public void setOnSettingResultListener(OnSettingResultListener onSettingResultListener) {
        this.onSettingResultListener = onSettingResultListener;
    }

    public void setOtaUpgradeListener(OTAUpgradeListener otaUpgradeListener) {
        this.otaUpgradeListener = otaUpgradeListener;
    }

    public void setSyncStateListener(SyncStateListener syncStateListener) {
        this.syncStateListener = syncStateListener;
    }
    /**
     * Forwards a setting acknowledgement unchanged; it is dropped when no result listener is set.
     */
    void settingResult(int type,boolean success){
        if (onSettingResultListener != null)
            onSettingResultListener.onSettingResult(type,success);
    };
}
