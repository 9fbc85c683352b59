/*
 * Holds three nullable UDP port numbers as a Lombok data bean.
 */
package com.elneza.wp.discovery.properties;

import lombok.Data;

@Data
public class UdpPortSetting {
    private Integer udpPort1;

    private Integer udpPort2;

    private Integer udpPort3;
}
