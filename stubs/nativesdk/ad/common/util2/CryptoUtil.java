// Stand-in for the native-ad/app-wall SDK's response decryption (nativesdk CryptoUtil): the replacement server on this
// machine sends the app config as plain JSON, so the content is returned as it came.
package nativesdk.ad.common.util2;

public class CryptoUtil {
    public static String decrypt(String content) {
        return content;
    }
}
