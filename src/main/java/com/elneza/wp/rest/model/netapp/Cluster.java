package com.elneza.wp.rest.model.netapp;

import lombok.Data;

/**
 * Cluster info from /api/cluster; only the fields read by the callers.
 */
@Data
public class Cluster {
    private String uuid;
    private String name;
    private String location;
}
