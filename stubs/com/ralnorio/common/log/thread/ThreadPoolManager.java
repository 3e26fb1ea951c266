// Stand-in for the Bralavo/MP ad SDK's thread pool.
package com.ralnorio.common.log.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolManager {
    private static final ThreadPoolManager instance = new ThreadPoolManager();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "bralavo-pool");
        t.setDaemon(true);
        return t;
    });

    public static ThreadPoolManager getInstance() {
        return instance;
    }

    public void execute(Runnable r) {
        pool.execute(r);
    }
}
