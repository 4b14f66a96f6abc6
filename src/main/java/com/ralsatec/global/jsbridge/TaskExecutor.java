/*
 * Holds one process-wide thread pool for bridge work, built once through double-checked locking.
 */
package com.ralsatec.global.jsbridge;

import android.annotation.SuppressLint;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {
    private static final int cpuCount = Runtime.getRuntime().availableProcessors();
    /**
     * Core size is cpuCount - 1 clamped to 2..4, so 8 cores give 4 core and 17 maximum threads.
     * Extra threads start only once 128 tasks are queued.
     */
    private static final int corePoolSize = Math.max(2, Math.min(cpuCount - 1, 4));
    private static final int maxPoolSize = cpuCount * 2 + 1;
    private ThreadPoolExecutor pool = null;
    private static volatile TaskExecutor instance = null;

    @SuppressLint("NewApi")
    private TaskExecutor() {
        pool = new ThreadPoolExecutor(corePoolSize, maxPoolSize, 30L, TimeUnit.SECONDS,
                new LinkedBlockingDeque<>(128));
    }

    public static TaskExecutor getInstance() {
        if (instance == null) {
            synchronized (TaskExecutor.class) {
                if (instance == null)
                    instance = new TaskExecutor();
            }
        }
        return instance;
    }

    /**
     * A rejected task is dropped silently, so an async JS call waiting on it ends only by its
     * timeout.
     */
    public void execute(Runnable action) {
        try {
            pool.execute(action);
        } catch (Exception e) {
            // 任务被拒绝时忽略
        }
    }
}
