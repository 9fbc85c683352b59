/*
 * Holds thread pool sizing read from common.thread-pool: core and maximum thread counts, idle
 * keep-alive time, queue capacity and a thread name prefix.
 */
package com.elneza.wp.common.core.config.properties;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

@Data
@ConfigurationProperties(prefix = "common.thread-pool")
public class ThreadPoolProperties {
    /**
     * 核心线程数
     */
    private int core;

    /**
     * 最大线程数
     */
    private int max;

    /**
     * 空闲线程存活时间
     */
    private int keepLive;

    /**
     * 等待队列任务大小
     */
    private int queue;

    /**
     * 线程名前缀
     */
    private String threadNamePrefix;
}
