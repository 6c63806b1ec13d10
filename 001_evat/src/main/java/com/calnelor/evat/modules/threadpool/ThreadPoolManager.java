/*
 * Holds one shared, fixed pool of ten daemon threads and lets callers hand it Runnables through
 * submitCustomL3.
 */
package com.calnelor.evat.modules.threadpool;

import cn.hutool.core.thread.ThreadFactoryBuilder;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程池管理
 */
public class ThreadPoolManager {

    /**
     * 自定义任务线程池（NGS汇总等批量任务）
     */
    private static final ThreadPoolExecutor CUSTOM_L3 = new ThreadPoolExecutor(10, 10, 60L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(), ThreadFactoryBuilder.create().setNamePrefix("custom-l3-").setDaemon(true).build());

    /**
     * Because the queue is unbounded, tasks beyond the ten running ones wait in the queue instead
     * of being rejected. Daemon threads do not keep the JVM from exiting.
     */
    public static void submitCustomL3(Runnable task) {
        CUSTOM_L3.execute(task);
    }
}
