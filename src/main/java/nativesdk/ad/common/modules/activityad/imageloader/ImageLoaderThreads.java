/*
 * Builds the image loader's two pools. The network pool has 2 core threads and the local pool has
 * 3; both are capped at 5 threads, and threads above the core count time out after 60 idle
 * seconds. Threads from either pool take names ImageLoader #n from one shared counter.
 */
package nativesdk.ad.common.modules.activityad.imageloader;

import android.annotation.SuppressLint;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@SuppressLint("NewApi")
public class ImageLoaderThreads
{
    private static final int corePoolSize = 3;
    private static final int maxPoolSize = 5;
    private static final int keepAliveTime = 60;

    private static final ThreadFactory threadFactory = new ThreadFactory()
    {
        private final AtomicInteger threadCounter = new AtomicInteger(1);

        public Thread newThread(Runnable runnable)
        {
            Thread localThread = new Thread(runnable, "ImageLoader #"
                    + threadCounter.getAndIncrement());
            // Priority 1 is Thread.MIN_PRIORITY, so loader threads yield to normal-priority
            // threads.
            localThread.setPriority(1);
            return localThread;
        }
    };

    /**
     * These bounded queues are static, so every executor from the same factory method shares one.
     * Threads beyond the core count start only once 1024 tasks wait. When the queue is full and 5
     * threads are busy, execute throws RejectedExecutionException.
     */
    private static final BlockingQueue<Runnable> firstQueue = new LinkedBlockingQueue<Runnable>(1024);
    private static final BlockingQueue<Runnable> secondQueue = new LinkedBlockingQueue<Runnable>(1024);

    public static ThreadPoolExecutor createNetworkExecutor()
    {
        return new ThreadPoolExecutor(2, maxPoolSize, keepAliveTime, TimeUnit.SECONDS, firstQueue,
                threadFactory);
    }
    
    public static ThreadPoolExecutor createLocalExecutor()
    {
        return new ThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveTime, TimeUnit.SECONDS,
                secondQueue, threadFactory);
    }
    
}
