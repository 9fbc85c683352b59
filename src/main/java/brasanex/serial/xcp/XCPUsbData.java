/*
 * Read-only view of one found USB device's identity and descriptive strings.
 */
package brasanex.serial.xcp;

/**
 * 搜索到的USB设备的信息
 */
public interface XCPUsbData
{
	public int getVendorId();

	public String getVendorName();

	public String getDeviceName();

	public String getDeviceDesc();

	public String getSerialNumber();
}
