/*
 * Lazily created singleton that holds the latest download fraction per url, which BitmapDownloader
 * updates after every chunk it writes.
 */
package nativesdk.ad.common.modules.activityad.imageloader;

import java.util.HashMap;

import nativesdk.ad.common.util.AdLog;

/**图片加载进度跟踪
 */
public class ImageProgressTracker
{
    private final HashMap<String, Float> progressMap = new HashMap<String, Float>();

    private static ImageProgressTracker instance;

    private ImageProgressTracker()
    {
    }

    public static synchronized ImageProgressTracker getInstance()
    {
        if(instance == null)
        {
            instance = new ImageProgressTracker();
        }
        
        return instance;
    }

    /**
     * A null url is ignored. A repeated url replaces its old value, and a map exception is logged
     * through AdLog instead of being thrown.
     */
    public void setProgress(String url, float progress)
    {
        if(url != null)
        {
            try
            {
                progressMap.put(url, progress);
            }
            catch (Exception e)
            {
                AdLog.error(e);
            }
        }
    }
}
