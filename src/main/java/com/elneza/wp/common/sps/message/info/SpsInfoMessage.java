/*
 * Data class for an agent's self-report of address, host, software, power source and shutdown
 * settings.
 */
package com.elneza.wp.common.sps.message.info;

import cn.hutool.core.annotation.Alias;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

@Data
public class SpsInfoMessage {
    private String agentIP;
    private Integer servicePort;
    private String os;
    private String mac;
    private String agentName;
    private String descName;
    /**
     * Jackson reads and writes this field as t_ms.
     */
    @JsonProperty("t_ms")
    private Long tMs;
    private String swVersion;
    private String powerSourceId;
    /**
     * Hutool's bean and JSON conversion uses the name powerSource here, while Jackson keeps
     * powerSourceOutlet.
     */
    @Alias("powerSource")
    private Integer powerSourceOutlet;
    private Integer shutdownDelay;
    private String hostname;
    private Integer action;
    private Integer shutdownDuration;
    private Boolean deleteSps;
}
