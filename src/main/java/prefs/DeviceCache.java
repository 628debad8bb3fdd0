/*
 * Persists one DeviceBean as Gson JSON under the key "device" in a preferences file that
 * NotifyCache also uses under its own key. Writes use apply, so they finish in the background.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.brirolor.blelib.bean.DeviceBean;

public class DeviceCache {
    private static final String PREF_NAME = "yscoco_small_shar";

    public static void clearDevice(Context context) {
        // Gson writes null as the text "null", which getDevice parses back to null, so a cleared
        // cache reads as no device.
        saveDevice(context, null);
    }


    public static void saveDevice(Context context, DeviceBean deviceBean) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString("device", gson.toJson(deviceBean));
        edit.apply();
    }

    public static DeviceBean getDevice(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String device = sharedPreferences.getString("device", "");
        if (TextUtils.isEmpty(device)) {
            return null;
        } else {
            Gson gson = new Gson();
            return gson.fromJson(device, DeviceBean.class);
        }
    }
}
