package com.elneza.wp.discovery.udp.message;

import lombok.Data;

/**
 * 对 UDP 扫描请求的响应
 */
@Data
public class DiscoveryPayload {

    /**
     * 应用类型
     */
    private String type;

    /**
     * web 服务地址
     */
    private String endPoint;

    /**
     * MQTT 地址
     */
    private String address;

    /**
     * 时间，毫秒时间戳
     */
    private Long time;

    /**
     * 主机名
     */
    private String hostname;
}
