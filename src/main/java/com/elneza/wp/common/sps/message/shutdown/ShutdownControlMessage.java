/*
 * Wraps a list of shutdown control commands with a message id, a version string and a millisecond
 * timestamp that Jackson maps to the JSON key t_ms.
 */
package com.elneza.wp.common.sps.message.shutdown;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lombok.Data;

@Data
public class ShutdownControlMessage {
    /**
     * 消息id
     */
    private Long id;

    /**
     * dss-btrc-{version}
     */
    private String version;

    /**
     * 毫秒时间戳
     */
    @JsonProperty(value = "t_ms")
    private Long tMs;

    /**
     * 设备控制指令
     */
    private List<ControlCmdBody> cmds;
}
