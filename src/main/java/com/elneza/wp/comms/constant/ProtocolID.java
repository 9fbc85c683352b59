/*
 * Integer codes that identify the protocol a device speaks, grouped into small decimal codes,
 * codes from 0x20, codes 251 to 255, and then one block for each multiple of 0x100.
 */
package com.elneza.wp.comms.constant;

public interface ProtocolID
{
    public static final int PROTOCOL_CTLOFFLINE     = 4;
    public static final int PROTOCOL_CLAIRE         = 12;
    public static final int PROTOCOL_CASTLE         = 13;
    public static final int PROTOCOL_DRAGON         = 15;
    public static final int PROTOCOL_GRIPOWER       = 17;
    public static final int PROTOCOL_CASTLE6_20     = 18;
    public static final int PROTOCOL_TITAN          = 19;


    // AEG
    public static final int PROTOCOL_AEG1_3         = 0x20;
    /**
     * The values are plain ints with no enum to check them, so each code must stay distinct across
     * all groups and a new protocol needs an unused number.
     */
    public static final int PROTOCOL_AEG6_10        = 0x21;

    // SNMP
    public static final int PROTOCOL_SNMP_1628_EATON    = 251;
    /**
     * This block sits just below 0x100, where the next group starts.
     */
    public static final int PROTOCOL_SNMP_STORK     = 252;
    public static final int PROTOCOL_SNMP_1628      = 253;
    public static final int PROTOCOL_SNMP_EPPC      = 254;
    public static final int PROTOCOL_HID            = 255;

    // Modbus
    public static final int PROTOCOL_MODBUS_BRASANEX      = 0x100;
    public static final int PROTOCOL_MODBUS_SALICRU     = 0x101;

    // MQTT
    public static final int PROTOCOL_MQTT_NMC_G2        = 0x200;

    // SNMP
    public static final int PROTOCOL_SNMP_NETPOWER_PDU  = 0x300;

    public static final int PROTOCOL_AC_SCC_005  = 0x400;
}
