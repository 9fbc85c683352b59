package com.elneza.wp.rest.model.netapp;

import lombok.Data;

/**
 * One record of the node list.
 */
@Data
public class NodeInfo {
    private String uuid;
    private String name;
}
