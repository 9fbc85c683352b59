package com.elneza.wp.discovery.udp.message;

import lombok.Data;

/**
 * 收到的 UDP 扫描请求，作为 Spring 事件发布
 */
@Data
public class UdpMessageEvent {

    /**
     * 消息 id
     */
    private String id;

    /**
     * 发送方 IP
     */
    private String ip;

    /**
     * 发送方端口
     */
    private Integer port;

    /**
     * 消息内容
     */
    private String payload;
}
