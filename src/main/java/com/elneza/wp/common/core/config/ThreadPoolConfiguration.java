/*
 * Defines three executor beans. The first is a scheduled pool that logs after each task and runs
 * overflow work on the caller. The other two are task executors built by one shared helper and
 * differing in queue size and rejection policy. The scheduled pool is also kept in a field so
 * destroy can shut it down when the context closes. The task executors are
 * ThreadPoolTaskExecutors, which Spring starts and stops itself, honouring the shutdown settings
 * applied in the helper.
 */
package com.elneza.wp.common.core.config;

import com.elneza.wp.common.core.utils.ThreadPoolUtils;
import com.elneza.wp.common.core.utils.VThreadUtils;

import jakarta.annotation.PreDestroy;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.concurrent.BasicThreadFactory;
import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.core.task.VirtualThreadTaskExecutor;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

/**
 * The {@code ThreadPoolConfiguration} class defining a custom thread pool executor configuration.
 *
 */
@AutoConfiguration
@EnableAsync(proxyTargetClass = true)
@Slf4j
@SuppressWarnings("NullAway.Init")
public class ThreadPoolConfiguration {
    private static final int TASK_EXECUTOR_SHUTDOWN_TIMEOUT_SECONDS = 30;
    /**
     * This bounds the remote-status queue. With 8 maximum threads, at most 8 running plus 32
     * queued tasks are held before a new task is rejected.
     */
    private static final int REMOTE_STATUS_QUEUE_CAPACITY = 32;

    /**
     * Number of available processors plus one.
     */
    private final int core = Runtime.getRuntime().availableProcessors() + 1;
    /**
     * Core thread resources.
     */
    private ScheduledExecutorService scheduledExecutorService;

    /**
     * Schedule thread pool.
     *
     * @return {@code ScheduledExecutorService}
     */
    @Bean(name = "scheduledExecutorService")
    protected ScheduledExecutorService scheduledExecutorService() {
        // The name of the thread, the factory of the thread and the set rejection policy.
        final var builder = BasicThreadFactory.builder().daemon(true);
        // Virtual mode wraps the virtual-thread factory, so BasicThreadFactory adds only the
        // naming pattern and the daemon flag on top of it.
        if (VThreadUtils.isVirtual()) {
            builder.namingPattern("virtual-schedule-pool-%d")
                    .wrappedFactory(new VirtualThreadTaskExecutor().getVirtualThreadFactory());
        } else {
            builder.namingPattern("schedule-pool-%d");
        }
        // Caller-runs rejection policy; task results are checked after execution.
        this.scheduledExecutorService =
                new ScheduledThreadPoolExecutor(core, builder.build(), new ThreadPoolExecutor.CallerRunsPolicy()) {

                    // Runs on the worker thread after each task. The base hook is called first,
                    // then ThreadPoolUtils receives the task and any throwable.
                    @Override
                    protected void afterExecute(final Runnable worker, final Throwable throwable) {
                        super.afterExecute(worker, throwable);
                        ThreadPoolUtils.logAfterExecute(worker, throwable);
                    }
                };
        // The same instance is returned to Spring and stored in the field, so destroy shuts down
        // the pool that the rest of the application uses.
        return this.scheduledExecutorService;
    }

    /**
     * Dedicated executor for remote status discovery.
     *
     * @return {@code ThreadPoolTaskExecutor}
     */
    @Bean(name = "remoteStatusTaskExecutor")
    public ThreadPoolTaskExecutor remoteStatusTaskExecutor() {
        // Extra threads beyond the 4 core threads start only once the 32-slot queue is full. After
        // 8 tasks are running and 32 are waiting, the 41st is dropped with only a warning log, and
        // the submitter is never blocked.
        return createTaskExecutor(
                4,
                8,
                REMOTE_STATUS_QUEUE_CAPACITY,
                "remote-status-",
                (runnable, executor) ->
                        log.warn(
                                "Discard remote status task because executor is saturated: activeCount={}, queueSize={}",
                                executor.getActiveCount(),
                                executor.getQueue().size()));
    }

    /**
     * With a 100-slot queue and caller-runs rejection, overflow beyond 8 running and 100 queued
     * tasks executes on the submitting thread. Those tasks are never dropped, but that thread
     * slows down.
     */
    @Bean(name = "notificationTaskExecutor")
    public ThreadPoolTaskExecutor notificationTaskExecutor() {
        return createTaskExecutor(
                4,
                8,
                100,
                "notification-",
                new ThreadPoolExecutor.CallerRunsPolicy());
    }

    /**
     * Only sets configuration on the executor. Its threads are created when Spring initializes the
     * returned bean, so these setters must all be applied before then.
     */
    private ThreadPoolTaskExecutor createTaskExecutor(
            int corePoolSize,
            int maxPoolSize,
            int queueCapacity,
            String threadNamePrefix,
            RejectedExecutionHandler rejectedExecutionHandler) {
        var executor = new ThreadPoolTaskExecutor();
        executor.setCorePoolSize(corePoolSize);
        executor.setMaxPoolSize(maxPoolSize);
        executor.setQueueCapacity(queueCapacity);
        executor.setThreadNamePrefix(threadNamePrefix);
        executor.setRejectedExecutionHandler(rejectedExecutionHandler);
        // On shutdown, queued and running tasks are allowed to finish, but waiting stops after the
        // 30-second limit.
        executor.setWaitForTasksToCompleteOnShutdown(true);
        executor.setAwaitTerminationSeconds(TASK_EXECUTOR_SHUTDOWN_TIMEOUT_SECONDS);
        return executor;
    }

    /**
     * Shutdown the thread pool.
     */
    @PreDestroy
    public void destroy() {
        try {
            log.info("Shutdown backend thread pool.");
            ThreadPoolUtils.shutdownPool(this.scheduledExecutorService);
        } catch (Exception e) {
            // The error is logged rather than rethrown, so a failure here does not abort the rest
            // of context shutdown.
            log.error(e.getMessage(), e);
        }
    }
}
