/*
 * Mutable Lombok @Data holder for one SNMP query setup: root OID, scalar OIDs, table OIDs by key,
 * credential, SNMP4J target, protocol, and query-timing state.
 */
package com.elneza.wp.comms.spec.snmp.model;

import com.elneza.wp.comms.spec.snmp.protocol.SnmpProtocol;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;

import org.snmp4j.Target;

@Data
public class SnmpParameters {
    private String rootOid;
    private List<String> queryOidList = new ArrayList<>();
    private Map<String, List<String>> tableQueryOidList = new HashMap<>();
    private SnmpCredential snmpCredential;
    private Target target;
    private SnmpProtocol snmpProtocol;
    /**
     * Stays null until a query time is recorded.
     */
    private Long lastQueryTime = null;
    private boolean inQuerying = false;
}
