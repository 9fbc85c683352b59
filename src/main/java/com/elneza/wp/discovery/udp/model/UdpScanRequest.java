package com.elneza.wp.discovery.udp.model;

import lombok.Data;

/**
 * UDP 扫描请求
 */
@Data
public class UdpScanRequest {

    /**
     * 扫描请求来源
     */
    private String scanRequestFrom;
}
