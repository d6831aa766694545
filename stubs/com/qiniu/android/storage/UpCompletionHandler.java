/*
 * Stand-in for Qiniu's upload SDK, which talks only to Qiniu's cloud at fixed hosts: the members the
 * app calls. UploadManager sends the file to the backend stand-in (stubs/backend) instead.
 */
package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

public interface UpCompletionHandler {
    void complete(String key, ResponseInfo info, JSONObject response);
}
