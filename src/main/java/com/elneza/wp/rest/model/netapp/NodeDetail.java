/*
 * Lombok data holder for a node's identity, uptime, membership and service processor; snake_case
 * field names give accessors such as getSerial_number.
 */
package com.elneza.wp.rest.model.netapp;

import lombok.Data;

@Data
public class NodeDetail {
    private String uuid;
    private String name;
    private String serial_number;
    private String location;
    private String model;
    /**
     * As a primitive long, uptime reads 0 when never set.
     */
    private long uptime;
    private String membership;
    private NodeServiceProcessor service_processor;

}
