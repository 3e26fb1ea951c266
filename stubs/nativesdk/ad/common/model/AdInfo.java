// Stand-in for the native-ad/app-wall SDK's ad record (nativesdk AdInfo): the tags the built code reads.
package nativesdk.ad.common.model;

public class AdInfo {
    public String primaryTag;
    public String secondaryTag;
}
