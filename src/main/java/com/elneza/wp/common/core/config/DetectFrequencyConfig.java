/*
 * Binds five integer detection-frequency settings under status.detect.frequency. Any property left
 * unset stays at the int default of 0.
 */
package com.elneza.wp.common.core.config;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConfigurationProperties(prefix = "status.detect.frequency")
@Data
public class DetectFrequencyConfig {
    private int vCenter;
    private int esxiHost;
    private int ipmi;
    private int ssh;
    private int netapp;

}
