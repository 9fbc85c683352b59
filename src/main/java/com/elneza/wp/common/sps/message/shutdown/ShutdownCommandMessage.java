package com.elneza.wp.common.sps.message.shutdown;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lombok.Data;

/**
 * Like ShutdownControlMessage plus agentName, but cmds holds ShutdownCommand entries; the timestamp
 * uses JSON key t_ms.
 */
@Data
public class ShutdownCommandMessage {
    /**
     * 消息id
     */
    private Long id;

    /**
     * dss-btrc-{version}
     */
    private String version;

    /**
     * agent名称
     */
    private String agentName;

    /**
     * 毫秒时间戳
     */
    @JsonProperty("t_ms")
    private Long tMs;

    /**
     * 设备控制指令
     */
    private List<ShutdownCommand> cmds;
}
