package com.brirolor.blelib.push;

/**
 * Enum representing different app notification types supported by the library.
 * <p>
 * Each enum constant corresponds to a specific messaging app or service
 * that can send push notifications to the Bluetooth device.
 * <p>
 * Use {@link #fromPackageName(String)} to determine the notification type
 * from an app's package name.
 *
 * @see MsgPushHelper
 */
public enum AppNotifyType {
    /**
     * Constants are matched by name in the setting switches and are not persisted by ordinal here.
     * The device type codes come from MsgPushHelper, not from declaration order.
     */
    SMS,
    QQ,
    WECHAT,
    FACEBOOK,
    TWITTER,
    WHATSAPP,
    LINE,
    SKPE,
    /**
     * No package name maps to QIANNIU, and neither setting lookup has a case for it.
     */
    QIANNIU,
    KaKaoTalk,
    Messenger,
    LinkedIn,
    DingDind,
    Viber,
    Zalo,
    VK,
    SINA_WEIBO,
    Instagram,
    Alipay,
    Teams,
    Snapchat,
    Telegram,
    /**
     * Other is the fallback for unrecognised packages. The new settings format pushes it as code
     * 13 and the legacy format drops it.
     */
    Other,
    Outlook;

    /**
     * Get the AppNotifyType from a package name.
     * Maps known package names to their corresponding notification types.
     *
     * @param packageName The Android package name of the app.
     * @return The corresponding AppNotifyType, or Other if not recognized.
     */
    public static AppNotifyType fromPackageName(String packageName) {
        // A switch on a String throws NullPointerException for a null package name. Matching is
        // exact and case-sensitive.
        switch (packageName) {
            // Several packages can map to one type. For example, both messaging apps here map to
            // SMS, and three packages map to QQ below.
            case "com.android.mms":
            case "com.samsung.android.messaging":
                return SMS;
            case "com.whatsapp":
                return WHATSAPP;
            case "com.facebook.katana":
                return FACEBOOK;
            case "com.instagram.android":
                return Instagram;
            case "com.facebook.orca":
                return Messenger;
            case "com.twitter.android":
                return TWITTER;
            case "com.tencent.mobileqq":
                return QQ;
            case "com.tencent.qqlite":
                return QQ;
            case "com.tencent.timTIM":
                return QQ;
            case "com.vkontakte.android":
                return VK;
            case "com.viber.voip":
                return Viber;
            case "jp.naver.line.android":
                return LINE;
            case "com.tencent.mm":
                return WECHAT;
            case "org.telegram.messenger":
                return Telegram;
            case "com.linkedin.android":
                return LinkedIn;
            case "com.zing.zalo":
                return Zalo;
            case "com.snapchat.android":
                return Snapchat;
            case "com.microsoft.office.outlook":
                return Outlook;
            case "com.skype.rover":
            case "com.skype.raider":
                return SKPE;
            case "com.kakao.talk":
                return KaKaoTalk;
            case "com.alibaba.android.rimet":
                return DingDind;
            case "com.eg.android.AlipayGphone":
                return Alipay;
            case "com.microsoft.teams":
                return Teams;
            case "com.sina.weibo":
                return SINA_WEIBO;
            default:
                return Other;
        }
    }
}
