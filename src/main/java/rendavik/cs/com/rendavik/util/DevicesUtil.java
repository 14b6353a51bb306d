/*
 * Static helpers for the context's package name and the application label as the package manager
 * reads it.
 */
package rendavik.cs.com.rendavik.util;

import android.content.Context;

public class DevicesUtil {

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
