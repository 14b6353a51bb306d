// Stand-in for the SwiftPass SDK's HTTP helper: a payment service that can't be had here.
package com.switfpass.pay.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Util {

    /** POSTs the entity to the url; the reply's bytes, or null on failure. */
    public static byte[] httpPost(String url, String entity) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(20000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(entity.getBytes("UTF-8"));
            }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buffer = new byte[1024];
                for (int len; (len = in.read(buffer)) != -1; ) {
                    bytes.write(buffer, 0, len);
                }
            }
            return bytes.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }
}
