package com.elneza.wp.disruptor.message;

import lombok.Data;

/**
 * 环形缓冲区中的消息：消息内容与消息类型（关机类型或 MessageType 的名称）
 */
@Data
public class MessageEvent {

    /**
     * 消息内容（JSON 字符串）
     */
    private String data;

    /**
     * 消息类型，消费者按名称匹配
     */
    private String messageType;
}
