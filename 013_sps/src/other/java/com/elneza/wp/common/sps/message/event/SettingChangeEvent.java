/*
 * Carries the client id and UTF-8 payload of a setting-change message, filled and published by the
 * MQTT listener.
 */
package com.elneza.wp.common.sps.message.event;

import java.io.Serializable;

import lombok.Data;
import lombok.ToString;

/**
 * 设置改变事件
 */
@Data
@ToString
public class SettingChangeEvent implements Serializable {

    private static final long serialVersionUID = 1L;

    private String clientId;

    private String payload;
}
