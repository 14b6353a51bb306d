/*
 * One lazily created shared instance whose getImei asks TelephonyManager for the device id, and
 * returns the secure ANDROID_ID setting when the platform refuses with a SecurityException.
 */
package rendavik.cs.com.rendavik.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class DeviceManager {
    private static DeviceManager instance;

    /**
     * Synchronized, so two threads making the first call can't both create an instance.
     */
    public static synchronized DeviceManager getInstance() {
        if (instance == null) {
            instance = new DeviceManager();
        }
        return instance;
    }

    /**
     * 手机IMEI；系统不允许读取时（Android 10 起）用ANDROID_ID代替
     */
    public String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getDeviceId();
        } catch (SecurityException e) {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
    }
}
