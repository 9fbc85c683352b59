/*
 * Holds numeric protocol identifiers as constants of an interface, so code can refer to them by
 * name instead of raw integers. Values fall in separate blocks (4–33, 252–255, 256–257, 512,
 * 1024), and every value is distinct, so a new ID must not reuse an existing number.
 */
package com.elneza.wp.comms.constant;

public interface ProtocolID {

    /***************************************************************************
     * Protocol IDs
     **************************************************************************/
    public static final int PROTOCOL_CTLOFFLINE = 4;

    public static final int PROTOCOL_CLAIRE = 12;
    public static final int PROTOCOL_CASTLE = 13;
    public static final int PROTOCOL_DRAGON = 15;
    public static final int PROTOCOL_GRIPOWER = 17;

    public static final int PROTOCOL_CASTLE6_20 = 18;
    public static final int PROTOCOL_TITAN = 19;

    public static final int PROTOCOL_AEG1_3 = 32;
    public static final int PROTOCOL_AEG6_10 = 33;

    public static final int PROTOCOL_SNMP_STORK = 252;
    public static final int PROTOCOL_SNMP_1628 = 253;
    public static final int PROTOCOL_SNMP_EPPC = 254;
    public static final int PROTOCOL_HID = 255;

    /**
     * From here on the values need more than one unsigned byte, unlike every ID above.
     */
    public static final int PROTOCOL_MODBUS_BRASANEX = 256;
    public static final int PROTOCOL_MODBUS_SALICRU = 257;

    //MQTT NMC G2
    public static final int PROTOCOL_MQTT_NMC_G2 = 512;

    public static final int PROTOCOL_AC_SCC_005 = 1024;

}
