/*
 * Fetches a URL into a byte array with 10 s connect and read timeouts. A non-null postData is
 * written as a fixed-length body, which makes HttpURLConnection send a POST; otherwise the request
 * is a GET. The connection is disconnected in every case, and error statuses surface as
 * IOException from getInputStream.
 */
package com.ixlenia.fishvpn.logic;

import androidx.annotation.Keep;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

@Keep
public class SimpleFetcher {
    public static byte[] fetch(String url, byte[] postData, String contentType) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10 * 1000);
        conn.setReadTimeout(10 * 1000);

        try {
            if (contentType != null)
                conn.setRequestProperty("Content-Type", contentType);

            if (postData != null) {
                conn.setDoOutput(true);
                // Sets Content-Length to postData.length and streams the body without buffering it
                // in the connection.
                conn.setFixedLengthStreamingMode(postData.length);
                BufferedOutputStream os = new BufferedOutputStream(conn.getOutputStream());
                os.write(postData);
                os.close();
            }

            InputStream in = conn.getInputStream();
            return streamToArray(in);
        } finally {
            conn.disconnect();
        }
    }

    public static byte[] streamToArray(InputStream stream) throws IOException {
        byte[] bytes = new byte[0];
        byte[] buffer = new byte[1024];
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        int len = 0;
        try {
            while ((len = stream.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, len);
            }
            bytes = byteArrayOutputStream.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            stream.close();
        }
        return bytes;
    }
}
