/*
 * Sends a form-encoded UTF-8 POST on a background thread and hands the response text to a
 * CSMasterHttpCallBack. A caller gets an instance from newInstance and calls doPost once. doPost
 * stores the callback and starts the task. doInBackground builds the body with prepareParam, reads
 * the reply with readStream and retries on failure. On the main thread, onPostExecute delivers
 * onResponse, or onCancelled delivers onCancel if the task was cancelled. The callback and retry
 * counter belong to one instance, so each instance serves a single request.
 */
package rendavik.cs.com.rendavik.common.http;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class CSMasterAsyTask extends AsyncTask<Object, Void, String> {
    /**
     * 缓冲区大小
     */
    private static final int BUFFER_SIZE = 1024 * 8;
    /**
     * 网络超时时间
     */
    private static final int TIME_OUT = 1000 * 20;
    /**
     * 请求类型
     */
    private static final String SERVLET_POST = "POST";

    private static final String TAG = "task";

    /**
     * Total attempts, the first included, not extra retries.
     */
    private static final int MAX_RETRY_TIME = 3;

    private CSMasterHttpCallBack callBack;
    /**
     * It is never reset; an AsyncTask instance can execute only once, so it starts at 0 for every
     * request.
     */
    private int retryCount;

    public CSMasterAsyTask(){

    }

    public static CSMasterAsyTask newInstance(){
        return new CSMasterAsyTask();
    }

    /**
     * A null map is replaced by an empty one so prepareParam can call isEmpty. This must be called
     * on the main thread, and a second call on the same instance throws because an AsyncTask runs
     * once.
     */
    public void doPost(String url, Map<String, Object> paramMap, CSMasterHttpCallBack callBack) {
        this.callBack = callBack;
        if (paramMap == null) {
            paramMap = new HashMap<>();
        }
        execute(url, paramMap);
    }

    @Override
    protected String doInBackground(Object... params) {
        String content = null;

        // Any non-200 status or exception leaves content null and loops again. For example, two
        // failures followed by a 200 return the body after the third pass, while three failures
        // return null.
        while (content == null && retryCount < MAX_RETRY_TIME) {
            // If cancelled between attempts the loop stops; its result is discarded because
            // onCancelled runs instead of onPostExecute.
            if (this.isCancelled()) {
                content = null;
                break;
            }
            try {
                URL url = new URL((String) params[0]);
                HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
                urlConn.setConnectTimeout(TIME_OUT);
                urlConn.setDoOutput(true);
                urlConn.setUseCaches(false);

                urlConn.setRequestMethod(SERVLET_POST);
                urlConn.setInstanceFollowRedirects(true);
                urlConn.setRequestProperty("Charset", "UTF-8");
                urlConn.connect();

                // The params are positional: index 0 is the URL and index 1 the map, matching the
                // execute call in doPost.
                String param = prepareParam((Map<String, Object>) params[1]);
                DataOutputStream dos = new DataOutputStream(urlConn.getOutputStream());
                dos.write(param.getBytes("UTF-8"));
                dos.flush();
                dos.close();

                // Only exactly 200 counts as success; other 2xx codes also trigger another
                // attempt.
                if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    byte[] data = readStream(urlConn.getInputStream());
                    content = new String(data, "UTF-8");
                    Log.i("tag", "Post请求方式成功");
                } else {
                    Log.i("tag", "Post方式请求失败");
                }
            } catch (ProtocolException e) {
                content = null;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                content = null;
            }
            // It is counted after every attempt, successful or not, which is what caps the loop.
            retryCount++;
        }
        return content;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Clearing callBack after the call drops the reference and prevents a second notification.
        if (null != callBack && !this.isCancelled()) {
            callBack.onResponse(result);
            callBack = null;
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (null != callBack) {
            callBack.onCancel();
            callBack = null;
        }
    }

    /**
     * Post请求方式，拼接参数
     */
    private static String prepareParam(Map<String, Object> paramMap) throws UnsupportedEncodingException {
        // Builds key=value pairs joined by &, in the map's iteration order. Only values are
        // URL-encoded and keys go in as given. For example, a=1 and b="x y" give a=1&b=x+y, and a
        // null value is sent as the text null.
        StringBuffer sb = new StringBuffer();
        if (paramMap.isEmpty()) {
            return "";
        } else {
            for (String key : paramMap.keySet()) {
                String value = URLEncoder.encode(String.valueOf(paramMap.get(key)), "UTF-8");
                // An empty buffer marks the first pair, which gets no leading &.
                if (sb.length() < 1) {
                    sb.append(key).append("=").append(value);
                } else {
                    sb.append("&").append(key).append("=").append(value);
                }
            }
            return sb.toString();
        }
    }

    /**
     * 利用字节数组流，获取网络流中的数据
     */
    private static byte[] readStream(InputStream inputStream) throws Exception {
        // Copies the stream in 1 KB chunks until read returns -1, then closes it; the whole body
        // is held in memory.
        byte[] buffer = new byte[1024];
        int len = -1;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        while ((len = inputStream.read(buffer)) != -1) {
            baos.write(buffer, 0, len);
        }
        byte[] data = baos.toByteArray();
        inputStream.close();
        baos.close();
        return data;
    }
}
