/*
 * Holds shared SNMP OID strings: standard system and UPS-MIB objects, vendor root OIDs used to
 * tell device families apart, and trap-related OIDs.
 */
package com.elneza.wp.comms.spec.snmp.constant;

public interface SnmpOidConstants {
    String OID_SYS_ID = ".1.3.6.1.2.1.1.2.0";
    String OID_SYS_NAME = ".1.3.6.1.2.1.1.5.0";
    String OID_RFC1628_MODEL = ".1.3.6.1.2.1.33.1.1.2.0";

    // Device root OIDs
    String ROOT_OID_EPPC = ".1.3.6.1.4.1.935.10.1";
    String ROOT_OID_RFC1628 = ".1.3.6.1.2.1.33.1";
    String ROOT_OID_STORK = ".1.3.6.1.4.1.2468.1.2.1.1";
    String ROOT_OID_EATON = ".1.3.6.1.4.1.534.1";
    String ROOT_OID_USHA = ".1.3.6.1.4.1.8072.3.2.10";
    /**
     * This root is the prefix of every OID in SmartPduEventInfo.
     */
    String ROOT_OID_NETPOWER_PDU = ".1.3.6.1.4.1.55508.1";

    // SNMP Trap OIDs
    String SNMP_TRAP_OID = "1.3.6.1.6.3.1.1.4.1.0";
    /**
     * Unlike the OIDs above, the trap OIDs have no leading dot, so string matches against them
     * need the same form.
     */
    String SNMP_USM_STATUS_UNKNOWN_USER_NAMES = "1.3.6.1.6.3.15.1.1.3.0";
}
