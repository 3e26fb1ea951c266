package com.mintegral.msdk.network.http;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

interface ResponseCallback {
    /**
     * 操作开始前调用
     */
    void onStart();

    /**
     * 操作完成调用
     */
    void onFinish();

    /**
     * 操作取消调用
     */
    void onCancel();

    /**
     * 异常回调
     *
     * @param retryCount 重试的次数
     * @param exception  异常
     */
    void onRetry(int retryCount, Exception exception);

    /**
     * 异常通知结束任务
     *
     * @param statusCode 请求的状态码
     */
    void onFailed(int statusCode);

    /**
     * 数据解析
     *
     * @param entity 返回的数据
     * @return 解析后的数据
     * @throws Exception 可能会出现异常
     */
    Object parseEntity(HttpEntity entity) throws Exception;

    /**
     * 返回回调
     *
     * @param headers 头信息
     * @param content 返回解析后的数据
     */
    void onSuccess(Header headers[], Object content);

    /**
     * 进度更新
     *
     * @param progress 当前进度
     * @param total    总进度
     */
    void onProgress(int progress, int total);
}
