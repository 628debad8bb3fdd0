/*
 * Callbacks that deliver watch-face data: a WatchFaceBean, a CustomizeWatchFaceBean, and a changed
 * integer size.
 */
package com.brirolor.blelib.listener;

import com.brirolor.blelib.bean.CustomizeWatchFaceBean;
import com.brirolor.blelib.bean.WatchFaceBean;

public interface DialInfoListener {

    void onDialBean(WatchFaceBean bean);

    void onDiyDialBean(CustomizeWatchFaceBean bean);

    void onDialSizeChange(int size);
}
