package com.elneza.wp.rest.model.netapp;

import java.util.List;

import lombok.Data;

/**
 * Node list from /api/cluster/nodes.
 */
@Data
public class ClusterNode {
    private List<NodeInfo> records;
}
