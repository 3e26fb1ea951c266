package com.ralnorio.common.request;

public interface ResultCallback {

    void onResult(int httpStatusCode, Object response);

    void onEmpty();

    void onError(String errorMsg);

    void onComplete();
}
