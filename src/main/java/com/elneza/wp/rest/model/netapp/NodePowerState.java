package com.elneza.wp.rest.model.netapp;

import lombok.Data;

/**
 * Power state of one node; status is "on" when powered on.
 */
@Data
public class NodePowerState {
    private String node;
    private String status;
}
