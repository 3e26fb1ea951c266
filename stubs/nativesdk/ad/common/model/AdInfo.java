// Stand-in for the native-ad/app-wall SDK's ad record (nativesdk AdInfo): the tags the built code reads.
package nativesdk.ad.common.model;

public class AdInfo {
    public String primaryTag;
    public String secondaryTag;
    // the wall's ad: what a row shows, where a click goes, its tab tags ("Tools|Shopping" filter) and reports
    public String id, title, description, iconUrl, imageUrl, packageName, clickUrl, fallbackUrl, trackUrl, trackId, reportUrl;
    public String tags = "";
    public int visible = 1;
    public String loadedClickUrl;
    public long preClickTime;
    public long preClickWindow = 60 * 60 * 1000L;
}
