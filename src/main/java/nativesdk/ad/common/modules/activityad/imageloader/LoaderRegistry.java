/*
 * Maps a URL scheme to an ImageTask class so the dispatcher can build tasks for schemes it does
 * not handle itself.
 */
package nativesdk.ad.common.modules.activityad.imageloader;

import android.os.Handler;

import java.util.HashMap;

public class LoaderRegistry
{
    public static final HashMap<String, Class<? extends ImageTask>> loaderClasses = new HashMap<String, Class<? extends ImageTask>>();

    /**
     * The class is built through its no-arg constructor and then given the handler and url. An
     * unregistered scheme returns null; a class that cannot be instantiated prints its stack trace
     * and also returns null.
     */
    public static ImageTask createLoader(String scheme, Handler handler, String url)
    {
        Class<? extends ImageTask> cls = loaderClasses.get(scheme);
        if(cls == null)
        {
            return null;
        }

        try
        {
            ImageTask imageTask = cls.newInstance();
            imageTask.setHandler(handler);
            imageTask.setUrl(url);
            return imageTask;
        }
        catch (InstantiationException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }

        return null;
    }
}
