package brasanex.lib;

import brasanex.log.Debug;
import brasanex.serial.xcp.XCPDeviceData;

/**
 * JNI access to USB HID power devices through the native library "LibUsb" (libusb based).
 * The library is loaded once; when it is not present every call answers like a missing
 * device: handle 0, length -1, or no device found.
 */
public class LibUsb {

    private static boolean loaded;

    static {
        try {
            System.loadLibrary("LibUsb");
            loaded = true;
        } catch (Throwable e) {
            loaded = false;
            Debug.out.println("LibUsb native library not loaded: " + e);
        }
    }

    public static boolean isLoaded() {
        return loaded;
    }

    /**
     * Opens the first device matching one of the vendor/product pairs.
     * @return the handle, 0 if none
     */
    protected long open(short[] matchers, int count) {
        return loaded ? nativeOpen(matchers, count) : 0;
    }

    /**
     * Opens the device with the given vendor id, enumeration index and serial number.
     * @return the handle, 0 if none
     */
    protected long openUsb(int vendorId, int deviceIndex, String serialNumber, short[] matchers, int count) {
        return loaded ? nativeOpenUsb(vendorId, deviceIndex, serialNumber, matchers, count) : 0;
    }

    protected void close(long handle) {
        if (loaded) {
            nativeClose(handle);
        }
    }

    protected short getVendorId(long handle) {
        return loaded ? nativeGetVendorId(handle) : 0;
    }

    protected short getProductId(long handle) {
        return loaded ? nativeGetProductId(handle) : 0;
    }

    protected int getHidDesc(long handle, byte[] buffer, int bufLen) {
        return loaded ? nativeGetHidDesc(handle, buffer, bufLen) : -1;
    }

    protected int getReportDesc(long handle, byte[] buffer, int bufLen) {
        return loaded ? nativeGetReportDesc(handle, buffer, bufLen) : -1;
    }

    protected int getReport(long handle, int type, int reportId, byte[] buffer, int bufLen) {
        return loaded ? nativeGetReport(handle, type, reportId, buffer, bufLen) : -1;
    }

    protected int setReport(long handle, int type, int reportId, byte[] buffer, int bufLen) {
        return loaded ? nativeSetReport(handle, type, reportId, buffer, bufLen) : -1;
    }

    protected int getIndexString(long handle, int index, byte[] buffer, int bufLen) {
        return loaded ? nativeGetIndexString(handle, index, buffer, bufLen) : -1;
    }

    /**
     * Fills deviceDatas with the devices matching the vendor/product pairs.
     * @return the number of devices found
     */
    protected int findUsb(XCPDeviceData[] deviceDatas, int size, short[] matchers, int count) {
        return loaded ? nativeFindUsb(deviceDatas, size, matchers, count) : 0;
    }

    private native long nativeOpen(short[] matchers, int count);

    private native long nativeOpenUsb(int vendorId, int deviceIndex, String serialNumber, short[] matchers, int count);

    private native void nativeClose(long handle);

    private native short nativeGetVendorId(long handle);

    private native short nativeGetProductId(long handle);

    private native int nativeGetHidDesc(long handle, byte[] buffer, int bufLen);

    private native int nativeGetReportDesc(long handle, byte[] buffer, int bufLen);

    private native int nativeGetReport(long handle, int type, int reportId, byte[] buffer, int bufLen);

    private native int nativeSetReport(long handle, int type, int reportId, byte[] buffer, int bufLen);

    private native int nativeGetIndexString(long handle, int index, byte[] buffer, int bufLen);

    private native int nativeFindUsb(XCPDeviceData[] deviceDatas, int size, short[] matchers, int count);
}
