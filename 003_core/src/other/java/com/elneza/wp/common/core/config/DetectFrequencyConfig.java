package com.elneza.wp.common.core.config;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * 检测频率配置
 */
@Data
@Configuration
@ConfigurationProperties(prefix = "status.detect.frequency")
public class DetectFrequencyConfig {
    /**
     * vCenter检测频率
     */
    private int vCenter;
    /**
     * esxi主机检测频率
     */
    private int esxiHost;
    /**
     * IPMI检测频率
     */
    private int ipmi;
    /**
     * SSH连接检测频率
     */
    private int ssh;
    /**
     * netapp SSH检测频率
     */
    private int netapp;

}
