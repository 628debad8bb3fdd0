package com.brirolor.blelib.listener;

import com.brirolor.blelib.bean.DrinkWaterBean;

public interface OnSettingInfoChangeListener {

    /**
     * One flag per notification source, in this fixed order.
     */
    void onNotifySettingChange(boolean callOne, boolean msgOne, boolean qqOne, boolean weChatOne, boolean facebookOne,
                               boolean twitterOne, boolean whatsappOne, boolean linkedin, boolean skype, boolean emailOne,
                               boolean otherOne);

    void onDNDSettingChange(boolean isOpen, int sH, int sM, int eH, int eM);

    void onSedentaryInfoChange(boolean isOpen, boolean isSetRepeat, int sH, int sM, int eH, int eM, int remindTime);

    void onLanguageChange(int language);

    void onSleepMonitorChange(boolean isOpen, int sH, int sM, int eH, int eM);

    /**
     * Order here is start hour, end hour, then minutes, unlike the DND and sleep callbacks.
     */
    void onHrAutoTestChange(boolean isOpen, boolean isSetRepeat, int sH, int eH, int sM, int eM, int remindTime);

    /**
     * Same hour-then-minute order as the heart rate callback.
     */
    void onTemperatureAutoTestChange(boolean isOpen, int sH, int eH, int sM, int eM, int remindTime);

    void onVibrationChange(boolean isOpen);

    void onWearHandChange(boolean isLeft);

    void onRaiseBrighten(boolean isOpen, int sH, int sM, int eH, int eM);

    void onDrinkWaterChange(DrinkWaterBean bean);
}
