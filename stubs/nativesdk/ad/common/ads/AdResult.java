// Stand-in for the native-ad/app-wall SDK's ad load result (nativesdk AdResult); only passed through.
package nativesdk.ad.common.ads;

public class AdResult {
}
