/*
 * Stand-in for Qiniu's upload SDK, which talks only to Qiniu's cloud at fixed hosts: the members the
 * app calls. UploadManager sends the file to the backend stand-in (stubs/backend) instead.
 */
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;

public final class UploadManager {
    /** Where files go: the system property qiniu.up.host, else the backend stand-in on this machine. */
    private static final String UP_HOST = System.getProperty("qiniu.up.host", "http://localhost:8090/upload");

    /**
     * Posts the file with the upload token on a worker thread, then calls complete() on the main
     * thread with the reply's JSON, or with a null response when the upload failed.
     */
    public void put(final String filePath, final String key, final String token,
                    final UpCompletionHandler completionHandler, UploadOptions options) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                ResponseInfo info;
                JSONObject response = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(
                            UP_HOST + "?token=" + URLEncoder.encode(token, "UTF-8")).openConnection();
                    connection.setDoOutput(true);
                    Files.copy(Paths.get(filePath), connection.getOutputStream());
                    int status = connection.getResponseCode();
                    InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                    String body = new String(in.readAllBytes(), "UTF-8");
                    info = new ResponseInfo(status, status < 400 ? null : body);
                    if (status < 400) {
                        response = new JSONObject(body);
                    }
                } catch (Exception e) {
                    info = new ResponseInfo(-1, e.toString());
                }
                final ResponseInfo result = info;
                final JSONObject json = response;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        completionHandler.complete(key, result, json);
                    }
                });
            }
        }).start();
    }
}
