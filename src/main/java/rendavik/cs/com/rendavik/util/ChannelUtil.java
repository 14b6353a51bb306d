/*
 * Reads the gameId entry from the h5game.properties file bundled in the app's assets.
 */
package rendavik.cs.com.rendavik.util;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ChannelUtil {
    /**
     * Assets中的配置文件名
     */
    private static final String fileName = "h5game.properties";

    public static String loadConfig(Context context) {
        Properties pro = new Properties();
        try {

            InputStream is = context.getAssets().open(fileName);
            pro.load(is);
            is.close();
        } catch (IOException e) {
            Log.e("tag", "找不到配置文件");
        }
        // After an IOException pro stays empty, so a missing file, like a missing key, yields an
        // empty string.
        return pro.getProperty("gameId", "");


    }
}
