package com.elneza.wp.rest.model.sps;

import lombok.Data;

/**
 * The power source pushed to the SPS: the protecting UPS (or cluster) and the MQTT address and
 * credentials the SPS connects with.
 */
@Data
public class PowerSource {
    private String uuid;
    private String name;
    private String model;
    private String sn;
    private Boolean cluster;
    private Integer segment;
    /**
     * MQTT broker address, host:port.
     */
    private String address;
    /**
     * MQTT credentials, key|secret.
     */
    private String mqttAuth;
    private String hostname;
    private Long time;
}
