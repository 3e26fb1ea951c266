/*
 * Routes image requests by URL scheme to a local or a network thread pool and keeps a weak
 * reference to each url's task, so a url still loading is not submitted twice. Paths without a
 * scheme, and http(s) urls already on disk, become a LocalImageTask on the local pool. Uncached
 * http(s) urls become a RemoteImageTask on the network pool. Any other scheme gets a task from
 * LoaderRegistry. Every task is given the handler passed to the constructor.
 */
package nativesdk.ad.common.modules.activityad.imageloader;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadPoolExecutor;

import nativesdk.ad.common.modules.activityad.imageloader.task.LocalImageTask;
import nativesdk.ad.common.modules.activityad.imageloader.task.RemoteImageTask;

/**负责请求图片并通过Handler通知接收者
 */
public class ImageLoadDispatcher
{
    private final ThreadPoolExecutor networkExecutor;
    private final ThreadPoolExecutor localExecutor;
    /**
     * Tasks are held weakly so this map does not keep them reachable. Entries are replaced on the
     * next load of the same url and are not removed in this class.
     */
    private final ConcurrentHashMap<String, WeakReference<ImageTask>> pendingRequests;
    
    Handler handler;
    
    public ImageLoadDispatcher(Handler handler)
    {
        this.handler = handler;
        networkExecutor = ImageLoaderThreads.createNetworkExecutor();
        localExecutor = ImageLoaderThreads.createLocalExecutor();
        pendingRequests = new ConcurrentHashMap<String, WeakReference<ImageTask>>();
    }

    /**
     * A url counts as in progress only while its task is still reachable and not finished. A
     * cleared reference or a finished task lets it be submitted again.
     */
    private boolean isInProgress(String url)
    {
        if(!pendingRequests.containsKey(url))
        {
            return false;
        }
        ImageTask task = pendingRequests.get(url).get();
        if(task == null || task.isFinished())
        {
            return false;
        }
        return true;
    }

    /** 按地址加载图片，正在加载中的地址不重复提交
     */
    public void load(Context context, String url)
    {
        if(isInProgress(url))
        {
            return;
        }
        
        ImageTask task = null;
        
        // A plain file path such as /sdcard/a.png parses with a null scheme, so it is treated as a
        // local file.
        String scheme = Uri.parse(url).getScheme();
        if(scheme == null)
        {
            task = new LocalImageTask(handler, url, context);
            localExecutor.execute(task);
        }
        else if(scheme.equals("http") || scheme.equals("https"))
        {
            if(DiskCacheUtil.isCached(context, url))
            {
                task = new LocalImageTask(handler, url, context);
                localExecutor.execute(task);
            }
            else
            {
                final CacheWhitelist whitelist = CacheWhitelist.getInstance();
                // An enabled whitelist that contains the url stops an uncached fetch entirely.
                // Because shouldForceReload returns false, the whitelist alone decides, and no
                // task is recorded.
                if(whitelist.isEnabled() && whitelist.getWhitelist().contains(url) && !shouldForceReload())
                {
                    return;
                }
                
                task = new RemoteImageTask(handler, url, context);
                networkExecutor.execute(task);
            }
        }
        else
        {
            // An unregistered scheme gives a null task, so the request is dropped without notice.
            task = LoaderRegistry.createLoader(scheme, handler, url);
            if(task != null)
            {
                networkExecutor.execute(task);
            }
        }
        
        if(task != null)
        {
            pendingRequests.put(url, new WeakReference<ImageTask>(task));
        }
    }
    
    private static boolean shouldForceReload()
    {
        return false;
    }

}
