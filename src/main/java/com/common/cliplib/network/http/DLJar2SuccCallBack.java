/*
 * Callback given the local path of a file once its download has succeeded.
 */
package com.common.cliplib.network.http;

public interface DLJar2SuccCallBack {
    void onDownloadSuccess(String path);
}
