/*
 * Lazily builds three single-thread scheduled executors, each created once under double-checked
 * locking on the class object and then kept. schedule submits to the scheduling pool and execute
 * to the send pool. Both log and swallow submission failures, so schedule returns null instead of
 * throwing. The collect pool is only handed out by its getter. Core threads may time out after 60
 * seconds idle, so an unused pool holds no thread.
 */
package com.solnevik.push.base;

import com.solnevik.push.base.utils.KLog;

import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPoolExecutorFactory {
    private static final String TAG = "ThreadPoolExecutorFactory";
    /**
     * volatile is required for the double-checked locking, so another thread never sees a partly
     * built executor.
     */
    private static volatile ScheduledThreadPoolExecutor scheduleThreadPoolExecutor;
    private static volatile ScheduledThreadPoolExecutor sendThreadPoolExecutor;
    private static volatile ScheduledThreadPoolExecutor collectThreadPoolExecutor;
    // 所有线程池共用的线程编号
    private static final AtomicInteger threadNumber = new AtomicInteger();

    private ThreadPoolExecutorFactory() {
    }

    /**
     * 默认创建定时任务线程池
     */

    public static ScheduledThreadPoolExecutor getScheduledExecutor() {
        if (scheduleThreadPoolExecutor == null) {
            synchronized (ThreadPoolExecutorFactory.class) {
                if (scheduleThreadPoolExecutor == null) {
                    // With a core size of 1, tasks run one at a time in delay order; a
                    // ScheduledThreadPoolExecutor does not grow past its core size.
                    scheduleThreadPoolExecutor = new ScheduledThreadPoolExecutor(1, new ScheduleThreadFactory("PushSDK"));
                    scheduleThreadPoolExecutor.setKeepAliveTime(60, TimeUnit.SECONDS);
                    // Lets the single core thread exit after the 60-second keep-alive; the next
                    // task starts a fresh thread, which takes a new number.
                    scheduleThreadPoolExecutor.allowCoreThreadTimeOut(true);
                }
            }
        }
        return scheduleThreadPoolExecutor;
    }


    public static ScheduledFuture<?> schedule(Runnable runnable, long delay, TimeUnit unit) {
        ScheduledFuture<?> future = null;
        KLog.d(TAG, "schedule() called with: runnable = [" + runnable + "], delay = [" + delay + "], unit = [" + unit + "]");
        try {
            future = getScheduledExecutor().schedule(runnable, delay, unit);
        } catch (Throwable t) {
            KLog.e(TAG, t, "ThreadPoolExecutorFactory schedule");
        }

        return future;
    }

    public static <T> ScheduledFuture<T> schedule(Callable<T> callable, long delay, TimeUnit unit) {
        ScheduledFuture<T> future = null;
        try {
            future = getScheduledExecutor().schedule(callable, delay, unit);
        } catch (Throwable t) {
            KLog.e(TAG, t, "ThreadPoolExecutorFactory schedule");
        }
        return future;
    }

    public static void execute(Runnable runnable) {
        try {
            getSendScheduledExecutor().execute(runnable);
        } catch (Throwable t) {
            KLog.e(TAG, t, "ThreadPoolExecutorFactory execute");
        }
    }

    /**
     * Names each thread as its prefix plus the counter shared by all pools. For example, if the
     * first thread ever made is PushSDK0, the first PUSH-SEND thread made later is PUSH-SEND1.
     */
    static class ScheduleThreadFactory implements ThreadFactory {
        private String name;

        public ScheduleThreadFactory(String name) {
            this.name = name;
        }

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, name + threadNumber.getAndIncrement());
            // 1 + (10 - 1) / 2 = 5 in integer math, the same value as Thread.NORM_PRIORITY.
            thread.setPriority(Thread.MIN_PRIORITY + (Thread.MAX_PRIORITY - Thread.MIN_PRIORITY) / 2);
            return thread;
        }
    }

    public static ScheduledThreadPoolExecutor getSendScheduledExecutor() {
        if (sendThreadPoolExecutor == null) {
            synchronized (ThreadPoolExecutorFactory.class) {
                if (sendThreadPoolExecutor == null) {
                    sendThreadPoolExecutor = new ScheduledThreadPoolExecutor(1, new ScheduleThreadFactory("PUSH-SEND"));
                    sendThreadPoolExecutor.setKeepAliveTime(60, TimeUnit.SECONDS);
                    sendThreadPoolExecutor.allowCoreThreadTimeOut(true);
                }
            }
        }
        return sendThreadPoolExecutor;
    }

    public static ScheduledThreadPoolExecutor getCollectThreadPoolExecutor() {
        if (collectThreadPoolExecutor == null) {
            synchronized (ThreadPoolExecutorFactory.class) {
                if (collectThreadPoolExecutor == null) {
                    collectThreadPoolExecutor = new ScheduledThreadPoolExecutor(1, new ScheduleThreadFactory("PUSH-COLLECT"));
                    collectThreadPoolExecutor.setKeepAliveTime(60, TimeUnit.SECONDS);
                    collectThreadPoolExecutor.allowCoreThreadTimeOut(true);
                }
            }
        }
        return collectThreadPoolExecutor;
    }
}
