/*
 * Keeps a single NotifyBean as Gson JSON under "msg_notify" in the same preferences file as
 * DeviceCache. Saving uses commit, so it blocks until the write finishes. Reading treats a missing
 * or blank value as null.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.brirolor.blelib.bean.NotifyBean;

import ble.helper.StringUtils;

public class NotifyCache {
    private static final String PREF_NAME = "yscoco_small_shar";

    public static void clearNotify(Context context) {
        // This stores Gson's "null" text, which is not blank, so getNotify reaches Gson and gets
        // null back.
        saveNotify(context, null);
    }


   //保存通知数据
    public static void saveNotify(Context context, NotifyBean notifyBean) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString("msg_notify", gson.toJson(notifyBean));
        edit.commit();
    }

    //获取通知
    public static NotifyBean getNotify(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String json = sharedPreferences.getString("msg_notify", "");
        if (StringUtils.isBlank(json)) {
            return null;
        } else {
            Gson gson = new Gson();
            return gson.fromJson(json, NotifyBean.class);
        }
    }


}
