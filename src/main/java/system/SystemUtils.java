/*
 * Reports the default locale's language code and whether every given permission is granted.
 */
package system;

import android.content.Context;
import android.content.pm.PackageManager;

import com.brirolor.blelib.BleManager;

import java.util.Locale;

/**
 * 获取系统信息
 * 1、系统语言：中文、英文……
 * 2、系统权限：是否用该权限。如蓝牙权限
 */

public class SystemUtils {
    private SystemUtils() {
    }

    /**
     * 系统语言：中文、英文……
     */
    public static String getSystemLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * 手机系统是否有该权限
     *
     * @return true 手机已经打了权限
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        // Checks run against BleManager's context, not the context argument. The first denied
        // permission returns false, and an empty list returns true.
        for (String permission : permissions) {
            if (BleManager.getInstance().getContext().checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
