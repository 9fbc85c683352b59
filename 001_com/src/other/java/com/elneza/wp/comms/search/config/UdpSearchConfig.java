/*
 * Adds a UDP port and a command string to a base SearchConfig, whose properties are copied first.
 * Generated equals and hashCode compare only these two fields, not the inherited ones.
 */
package com.elneza.wp.comms.search.config;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode(callSuper = false)
@ToString
public class UdpSearchConfig extends SearchConfig {

    // UDP端口
    private int udpPort;

    private String sendCommand;

    public UdpSearchConfig(SearchConfig config, int udpPort, String sendCommand) {
        super(config);
        this.udpPort = udpPort;
        this.sendCommand = sendCommand;
    }
}
