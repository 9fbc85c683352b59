/*
 * Connection type names as string constants, shared by every class that implements or reads this
 * interface.
 */
package data;

public interface UPSType {
	public static final String shutSerial = "shutSerial";
	public static final String hid = "hid";
	public static final String serial = "serial";
	public static final String usbSerial = "usbSerial";
	public static final String modbusSerial = "modbusSerial";
	
}
