package com.obsavel.album.media;

/** Result of an album scan or file operation; called on the worker thread. */
public interface ScanCallback {

    /** Called when the work failed or found nothing. */
    void onStart();

    void onResult(Object result, Object extra);
}
