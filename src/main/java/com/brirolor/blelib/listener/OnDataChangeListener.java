/*
 * Callbacks that deliver health readings to the listener. Heart-rate, blood-pressure and
 * temperature readings arrive as lists, so one call can carry several records. Blood-oxygen, sleep
 * and day-step readings arrive as one bean per call. A real-time step update comes as three plain
 * ints: step, distance and calories.
 */
package com.brirolor.blelib.listener;

import com.brirolor.blelib.bean.BloodOxygenBean;
import com.brirolor.blelib.bean.BloodPressureBean;
import com.brirolor.blelib.bean.DayStepBean;
import com.brirolor.blelib.bean.HeartRateBean;
import com.brirolor.blelib.bean.SleepInfoBean;
import com.brirolor.blelib.bean.TemperatureBean;

import java.util.List;

public interface OnDataChangeListener {

    void onHRChange(List<HeartRateBean> list);

    void onBPChange(List<BloodPressureBean> list);

    void onBOChange(BloodOxygenBean bean);

    void onTemperatureChange(List<TemperatureBean> list);

    void onRealTimeStepChange(int step, int distance, int calories);

    void onSleepChange(SleepInfoBean bean);

    void onDayStepChange(DayStepBean bean);
}
