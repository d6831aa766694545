/*
 * Stand-in for Qiniu's upload SDK, which talks only to Qiniu's cloud at fixed hosts: the members the
 * app calls. UploadManager sends the file to the backend stand-in (stubs/backend) instead.
 */
package com.qiniu.android.http;

public final class ResponseInfo {
    public final int statusCode;
    public final String error;

    public ResponseInfo(int statusCode, String error) {
        this.statusCode = statusCode;
        this.error = error;
    }

    public boolean isOK() {
        return statusCode == 200 && error == null;
    }
}
