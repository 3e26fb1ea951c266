/*
 * Receives the progress of a market jump: its start, then either success with the final URL and a
 * status, or failure with a code, a message and the index of the failing URL.
 */
package nativesdk.ad.common.jump;

public interface JumpListener {
    void onStart();

    void onSuccess(String targetUrl, int status);

    void onFail(int resultCode, String message, int failedUrlIndex);
}
