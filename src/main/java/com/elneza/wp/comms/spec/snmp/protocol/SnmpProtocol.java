/*
 * Holds one SNMP protocol definition parsed from JSON: the root OID that keys it, its node and
 * table-entry lists, and its trap OIDs, with accessors generated by Lombok's @Data.
 */
package com.elneza.wp.comms.spec.snmp.protocol;

import com.elneza.wp.comms.spec.snmp.model.NodeItem;
import com.elneza.wp.comms.spec.snmp.model.TableEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class SnmpProtocol {
    private String name;

    private String rootOid;

    private int deviceType;

    private List<NodeItem> nodeList = new ArrayList<>();

    private List<TableEntry> tableEntryOidList = new ArrayList<>();

    private List<NodeItem> tableEntryNodeList = new ArrayList<>();

    private List<TableEntry> sysWalkEntryOidList = new ArrayList<>();

    /**
     * Unlike the lists, this map stays null unless the JSON supplies it.
     */
    private Map<String, Long> trapIdMap;

    private String trapEntryOid;

    private String trapDescrOid;

    private String trapEnterpriseOid;
}
