/*
 * Binds Java to the native library hidpd, loaded once when the class is initialized, and exposes
 * its USB HID calls as protected native methods that take a long handle once one is created. The
 * main method walks the order those calls need: findUsb fills a pre-allocated device array,
 * createHandle makes a handle that is rejected when it equals INVALID_HANDLE, and connect binds it
 * to one device's vendorId and serial number. After that, the report descriptor is read and
 * parsed, and values are written and polled. Device search is driven by MATCHERS, a flat array of
 * VID/PID pairs.
 */
package brasanex.lib;

import java.util.ArrayList;

import brasanex.serial.xcp.XCPData;
import brasanex.serial.xcp.XCPDeviceData;
import brasanex.shut.parser.win.HidpValueCaps;
import brasanex.shut.parser.win.WinHIDParser;

/**
 * Windows下 USB通讯，通过JNI调用本地库hidpd。
 * <br>UPS供货商和产品通过VID（vendorId）与PID（deviceId）区分，可以使用多个VID和PID的组合用于搜索。
 * <br>
 * <br>通讯步骤：
 * <br>1. 使用findUsb() 搜索支持的USB设备，得到vendorId及serialNumber。
 * <br>2. 调用createHandle()，创建handle，注意处理返回值为0的情形。
 * <br>3. 调用connect()，创建通讯句柄。
 * <br>4. 调用getValue得到值，调用setValue设置值。
 * <br>5. 调用disconnect()，销毁通讯句柄。
 * <br>
 * <br>测试方法：WinLibUsb.main()
 */
public class WinLibUsb
{
    /**
     * Value treated as a failed createHandle; main checks against it before connecting and resets
     * the variable to it after disconnect.
     */
    private static final long INVALID_HANDLE = 0L;
    // VID/PID对，-1表示匹配任意PID
    private static final short[] MATCHERS;

    static
    {
        // Loading happens in the static initializer, so if hidpd cannot be found the class fails
        // to initialize with an UnsatisfiedLinkError and no native method can be reached.
        System.loadLibrary("hidpd");
        // Eight entries form four pairs, which is why callers pass MATCHERS.length / 2 = 4 as the
        // matcher count.
        MATCHERS = new short[] { 1754, -1, 1426, -1, 1123, -1, 11878, 0 };
    }

    /**
     * Returns how many devices were found; main reads vendorId and serialNumber from that many
     * leading slots, so every slot up to maxDevices is constructed before the call.
     */
    protected native int findUsb(XCPDeviceData[] devices, int maxDevices, short[] matchers, int matcherCount);

    protected native long createHandle();

    protected native int connect(int vendorId, int deviceId, String serialNumber, long handle);

    protected native int disconnect(long handle);

    protected native int getValue(long handle, int id, XCPData data);

    protected native boolean expiredAllData(long handle);

    protected native int setValue(long handle, int id, int value);

    protected native int getString(long handle, int id, byte[] buffer, int length);

    protected native int getReportDesc(long handle, byte[] buffer, int length);

    protected native int getReport(long handle, byte[] buffer, int length);

    protected native int getEntry(long handle, byte[] buffer, int length);

    protected native int getDelay();

    protected native void setDelay(int delay);

    public static void main(String[] args)
    {
        // Any exception ends the test and its stack trace is printed.
        try
        {
            WinLibUsb usb = new WinLibUsb();
            int maxUsbdevice = 32;
            XCPDeviceData[] deviceDatas = new XCPDeviceData[maxUsbdevice];
            for (int i = 0; i < maxUsbdevice; i++)
            {
                deviceDatas[i] = new XCPDeviceData();
            }
            int number = usb.findUsb(deviceDatas, maxUsbdevice, MATCHERS, MATCHERS.length / 2);
            System.out.println("readFromUsb,number=" + number);
            for (int i = 0; i < number; i++)
            {
                System.out.println("readFromUsb read, vendorId=" + deviceDatas[i].vendorId + ",serialNo="
                        + deviceDatas[i].serialNumber);
                long handle = INVALID_HANDLE;
                handle = usb.createHandle();
                System.out.println("handle=" + handle);
                if (handle != INVALID_HANDLE)
                {
                    int rcode = usb.connect(deviceDatas[i].vendorId, 0, deviceDatas[i].serialNumber, handle);
                    System.out.println("rcode=" + rcode);
                    byte[] buffer = new byte[40960];
                    // The descriptor is read into a 40960-byte buffer and len holds the returned
                    // length, while the parser receives the whole buffer.
                    int len = usb.getReportDesc(handle, buffer, 40960);
                    WinHIDParser parser = new WinHIDParser();
                    parser.parse(buffer);
                    ArrayList valueCaps = parser.getValueCaps();
                    System.out.println("valueCaps size=" + valueCaps.size() + "report desc length=" + len);
                    for (int p = 0; p < valueCaps.size(); p++)
                    {
                        HidpValueCaps cap = (HidpValueCaps) valueCaps.get(p);
                        System.out.println(cap.toString());
                    }
                    boolean bRet = usb.expiredAllData(handle);
                    System.out.println("expiredAllData " + bRet);
                    // One XCPData is reused for every getValue call, so each print shows the value
                    // filled in by the call just before it.
                    XCPData data = new XCPData();
                    data.varType = XCPData.PW_LONG_TYPE;
                    rcode = usb.setValue(handle, 85, 3);
                    System.out.println("setIntValue:" + rcode);
                    boolean run = true;
                    // run is never cleared, so this loop polls the three ids once a second until
                    // the process ends.
                    while (run)
                    {
                        usb.expiredAllData(handle);
                        rcode = usb.getValue(handle, 95, data);
                        System.out.println("PWRCONV_INPUT1_PHASE1_VOLTAGE:" + rcode + ":" + data.getLongValue());
                        rcode = usb.getValue(handle, 33, data);
                        System.out.println("POWERCONVERTER_INPUT1_VOLTAGEOUTOFRANGE:" + rcode + ":"
                                + data.getLongValue());
                        rcode = usb.getValue(handle, 107, data);
                        System.out.println("POWERCONVERTER_OUTPUT_PHASE1_VOLTAGE:" + rcode + ":"
                                + data.getLongValue());
                        try
                        {
                            Thread.sleep(1000L);
                        }
                        catch (Exception e)
                        {
                        }
                    }
                    usb.disconnect(handle);
                    handle = INVALID_HANDLE;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
