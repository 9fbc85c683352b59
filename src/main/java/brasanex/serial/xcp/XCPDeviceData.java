/*
 * Plain holder for one USB device's vendor id and name, device name, description and serial
 * number; the fields are filled directly, read through the XCPUsbData getters, and toString joins
 * all five on one line.
 */
package brasanex.serial.xcp;

/**
 * 使用XCommPort获取已连接的USB设备时，
 * 实际使用的设备(Device)的信息(Information)。
 */

public class XCPDeviceData implements XCPUsbData
{
	public int getVendorId()
	{
		return vendorId;
	}
	public String getVendorName()
	{
		return vendorName;
	}
	public String getDeviceName()
	{
		return deviceName;
	}
	public String getDeviceDesc()
	{
		return deviceDesc;
	}
	public String getSerialNumber()
	{
		return serialNumber;
	}
	public String toString()
	{
		return "vendorId="+vendorId+", vendorName="+vendorName+
			", deviceName="+deviceName+", deviceDesc="+deviceDesc+
			", serialNumber="+serialNumber;
	}
    public int vendorId;
    public String vendorName;
    public String deviceName;
    public String deviceDesc;
    public String serialNumber;
}
