/*
 * Receives one result code as a string, with no separate error path.
 */
package com.pririzo.loginlib.callback;

public interface YHResultCallback {
    void onResult(String resultCode);
}
