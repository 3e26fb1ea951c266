/*
 * Callbacks fired when the app wall screen opens or closes.
 */
package nativesdk.ad.common;

public interface AppwallStateListener {
    void onAppwallOpened();
    void onAppwallClosed();
}
