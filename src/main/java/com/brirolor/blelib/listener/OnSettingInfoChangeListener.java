/*
 * Callbacks that report device settings, one callback for each setting group. The groups are
 * per-app notification switches, several timed windows, the sedentary and auto-test schedules,
 * language, vibration, wearing hand and drink-water reminders. Each time window is passed as four
 * separate ints named sH, sM, eH and eM, always next to a boolean on/off flag. Drink-water
 * settings alone arrive bundled in a DrinkWaterBean.
 */
package com.brirolor.blelib.listener;

import com.brirolor.blelib.bean.DrinkWaterBean;

public interface OnSettingInfoChangeListener {

    void onNotifySettingChange(boolean callOne, boolean msgOne, boolean qqOne, boolean weChatOne, boolean facebookOne,
                               boolean twitterOne, boolean whatsappOne, boolean linkedin, boolean skype, boolean emailOne,
                               boolean otherOne);

    void onDNDSettingChange(boolean isOpen, int sH, int sM, int eH, int eM);

    void onSedentaryInfoChange(boolean isOpen, boolean isSetRepeat, int startTime, int scope, int step1, int step2, int step3);

    void onLanguageChange(int language);

    void onSleepMonitorChange(boolean isOpen, int sH, int sM, int eH, int eM);

    void onHrAutoTestChange(boolean isOpen, boolean isSetRepeat, int sH, int sM, int eH, int eM, int remindTime);

    void onTemperatureAutoTestChange(boolean isOpen, int sH, int sM, int eH, int eM, int remindTime);

    void onVibrationChange(boolean isOpen);

    void onWearHandChange(boolean isLeft);

    void onRaiseBrighten(boolean isOpen, int sH, int sM, int eH, int eM);

    void onDrinkWaterChange(DrinkWaterBean bean);
}
