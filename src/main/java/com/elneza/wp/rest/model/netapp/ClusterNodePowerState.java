package com.elneza.wp.rest.model.netapp;

import java.util.List;

import lombok.Data;

/**
 * Node power states from /api/private/cli/system/node/power, fields node and status.
 */
@Data
public class ClusterNodePowerState {
    private List<NodePowerState> records;
}
