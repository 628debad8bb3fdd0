/*
 * A single callback that receives a list of AlarmClockBean entries.
 */
package com.brirolor.blelib.listener;

import com.brirolor.blelib.bean.AlarmClockBean;

import java.util.List;

public interface OnAlarmClockChangeListener {

    void onChange(List<AlarmClockBean> list);

}
