/*
 * Single-method callback that receives a tag and a message to log.
 */
package com.obsavel.videoeditor.activity;

public interface LogCallback {
    public void log(String TAG, String message);
}
