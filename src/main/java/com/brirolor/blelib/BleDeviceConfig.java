/*
 * Process-wide state: every field is public, static and unguarded, so all readers and writers
 * share one copy for as long as the class stays loaded, and nothing here resets it between
 * watches.
 */
package com.brirolor.blelib;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * What the connected watch reported about itself. NotifyWriteUtils fills these from the device
 * information reads (2A27 protocol version, 2A26 firmware, 2A28 feature bytes) and the classic
 * Bluetooth address frame; the defaults are the values it sets when the watch does not report a
 * feature.
 */
public class BleDeviceConfig {

    /**
     * Null until an address frame is stored, so readers must check it before use.
     */
    public static byte[] btMac;
    /**
     * Starts at 0, and FIRMWARE_REVISION below starts null, until the device information reads
     * fill them.
     */
    public static byte PROTOCOL_VERSION;
    public static String FIRMWARE_REVISION;
    /**
     * Copied into an ArrayList because Arrays.asList alone gives a fixed-size list; this way it
     * starts as [0, 1] and add and remove still work.
     */
    public static List<Integer> LanguageCodeList = new ArrayList<>(Arrays.asList(0, 1));

    /**
     * Every IS_SUPPORT_* flag starts false, so a feature counts as absent until a report sets it.
     */
    public static boolean IS_SUPPORT_CLASSIC = false;
    public static boolean IS_SUPPORT_CONTACT = false;
    public static boolean IS_SUPPORT_TEMPERATURE = false;
    public static boolean IS_SUPPORT_12_24_HOUR = false;
    public static boolean IS_SUPPORT_IMPERIAL = false;
    public static boolean IS_SUPPORT_MULTI_LANGUAGE = false;
    public static boolean IS_SUPPORT_BLOOD_OXYGEN = false;
    public static boolean IS_SUPPORT_DIAL_PUSH = false;
    public static boolean IS_SUPPORT_WEATHER = false;

    public static boolean isSupportWatchFaceSet = false;
    public static boolean isSupportWatchFaceCustomize = false;
    public static boolean isChoosePaper = false;
    public static int deviceResolutionRatio = 0;
    public static boolean isSupportViber = false;
    public static int supportSportMode = 0;

    /**
     * One of only five booleans that start true, with isShowBloodPressure, isSupportRaiseWake,
     * isShowGlu and binPreviewFlag; every other boolean in the class starts false.
     */
    public static boolean isShowHeartRate = true;
    public static boolean isShowBloodPressure = true;
    public static boolean isPushCall = false;
    public static boolean isSupportSOS = false;
    public static boolean isSupport200Contact = false;
    public static boolean isSupportZalo = false;

    public static boolean isSupportRaiseWake = true;
    public static boolean isSupportPair = false;
    public static boolean isSupportDeviceInfo = false;
    public static boolean isSDKDevice = false;
    public static boolean isTakeMedicine = false;
    public static boolean isDrinkWater = false;
    public static boolean isNewMsgPushSetting = false;
    public static boolean isWorkout = false;

    public static boolean isScanConnnect = false;
    public static boolean isOTA = false;
    public static int resolution = 0;
    public static int codeFormat = 0;

    public static boolean isShowGlu = true;
    public static boolean isSupport7Weather = false;
    public static boolean isSupportUserName = false;
    public static boolean isSupportDiyOnlineWpaper = false;
    public static boolean isSupportDiyRdefault = false;
    public static boolean is565Bmp = false;
    public static boolean is8Bytes = false;
    public static boolean binPreviewFlag = true;

    public static boolean isSedentaryRemind = false;
    public static boolean supportPaymentCode = false;
    public static boolean supportMacXor55 = false;
    public static boolean supportSocialCode = false;
    public static boolean supportVibrateDis = false;
    /**
     * An int, not a boolean; like the other int fields here it starts at 0.
     */
    public static int is12HourUnit = 0;
}
