/*
 * Carries one UPS sample: a device id, a version string and the sampled params.
 */
package com.elneza.wp.common.sps.message.sample;

import lombok.Data;

/**
 * UPS 采样数据消息
 */
@Data
public class UpsSampleMessage {
    /**
     * 设备ID
     */
    private String id;

    private String version;

    /**
     * 采样数据
     */
    private UpsSampleParams params;
}
