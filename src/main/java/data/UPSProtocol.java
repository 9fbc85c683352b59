/*
 * Protocol identifiers as integer constants, one per supported communication variant, grouped in
 * hex ranges. The values are spread across separate bands, so one int can hold any of them.
 * Nothing here maps an identifier back to a name or checks that a value is valid.
 */
package data;

public class UPSProtocol {

	public final static int PROTOCOL_CTLOFFLINE = 0x04;
	public final static int PROTOCOL_CLAIRE = 0x0C;
	public final static int PROTOCOL_CASTLE = 0x0D;
	public final static int PROTOCOL_DRAGON = 0x0F;
	public final static int PROTOCOL_GRIPOWER = 0x11;
	public final static int PROTOCOL_CASTLE6_20 = 0x12;
	public final static int PROTOCOL_TITAN = 0x13;
	public final static int PROTOCOL_AEG1_3 = 0x20;
	public final static int PROTOCOL_AEG6_10 = 0x21;
	public final static int PROTOCOL_SNMP_STORK = 0xFC;
	public final static int PROTOCOL_SNMP_1628 = 0xFD;
	public final static int PROTOCOL_SNMP_EPPC = 0xFE;
	public final static int PROTOCOL_HID = 0xFF;
	/**
	 * From this constant down, the values are above 0xFF, so they no longer fit in a single byte.
	 */
	public final static int PROTOCOL_MODBUS_BRASANEX = 0x100;
	public final static int PROTOCOL_MODBUS_SALICRU = 0x101;
	public final static int PROTOCOL_MQTT_NMC_G2 = 0x200;
	public final static int PROTOCOL_AC_SCC_005 = 0x400;

}
