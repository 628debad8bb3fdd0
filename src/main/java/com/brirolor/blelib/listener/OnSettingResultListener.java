/*
 * A single callback that pairs an int request code with a boolean result for a setting.
 */
package com.brirolor.blelib.listener;

public interface OnSettingResultListener {
    void onSettingResult(int requestCode, boolean result);
}
