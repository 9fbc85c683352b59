/*
 * Holds one setting change notice: agent, power segment, shutdown timing, device list and identity
 * fields, with Lombok accessors.
 */
package com.elneza.wp.common.sps.message.setting;

import com.elneza.wp.rest.model.device.DeviceInfo;

import java.util.List;

import lombok.Data;

/**
 * 设置变更消息: Portal通知SPS发生了设置的改变
 */
@Data
public class SettingChangeMessage {
    private String agentName;

    private Long timekey;

    /**
     * 电源分段
     */
    private Integer segment;

    private String powerSourceId;

    private Integer shutdownDelay;

    private Integer action;

    private Integer shutdownDuration;

    private List<DeviceInfo> devices;

    private String alias;

    private String cluster;

    private String model;

    private String serialNumber;

    /**
     * A Boolean wrapper, so an absent flag stays null rather than false.
     */
    private Boolean isDelete;
}
