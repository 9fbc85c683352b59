package com.elneza.wp.common.core.constant;

/**
 * Modbus TCP 502 and SNMP 161 are the standard well-known ports.
 */
public interface NetworkPortConstants {
    /** default modbus tcp port */
    int MODBUS_TCP_PORT = 502;

    /** default snmp port */
    int SNMP_PORT = 161;

    /** wake on lan uniCast port */
    int WOL_PORT = 9000;
}
