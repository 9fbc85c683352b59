/*
 * Singleton JNI binding to a native USB library. The static block loads one library, chosen by OS
 * and CPU architecture, when the class initializes. The single instance is created after that
 * load. All methods except searchAllUsbDevices are native; they address devices either by list
 * index or by a long handle.
 */
package monitor1;

import java.util.ArrayList;
import java.util.List;

import brasanex.tool.OSystem;

/**
 * JNI access to USB devices; the native library is chosen by platform.
 *
 */

public class WindowsUSB {

    static{
        // The Intel Mac check must come before the plain Mac check. A platform matching no branch
        // loads nothing, and native calls then throw UnsatisfiedLinkError.
        if(OSystem.isMac() && OSystem.isIntelArch()) {
            System.loadLibrary("jusbMacOSXi386");
            System.out.println("load: jusbMacOSXi386 OK");
        }else if (OSystem.isMac()) {
            System.loadLibrary("jusbMacOSX");
            System.out.println("load: jusbMacOSX OK");
        }else if (OSystem.isLinux64()) {
            // On 64-bit Linux a failed load falls back to a second library. If that load also
            // fails, the error propagates and class initialization fails.
            try {
                System.loadLibrary("usbLinuxamd");
                System.out.println("load: usbLinuxamd OK");
            } catch (Throwable tb) {
                System.out.println("====" + tb.toString() + "====");
                System.out.println("load: usbLinuxamd310......");
                System.loadLibrary("usbLinuxamd310");
                System.out.println("load: usbLinuxamd310 OK.");
            }
        }else if (OSystem.isLinux32()) {
            System.loadLibrary("usbLinux");
            System.out.println("load: usbLinux OK");
        }else if (OSystem.isWin64()) {
            System.loadLibrary("jusb");
            System.out.println("load: jusb OK");
        }
    }


    /**
     * Created eagerly and placed after the static block, so the library is loaded before any
     * instance exists.
     */
    private static WindowsUSB instance = new WindowsUSB();

    private WindowsUSB() {
    }

    public static WindowsUSB getInstance() {
        return WindowsUSB.instance;
    }

    public native int findUSBDevices(String sn, int vid, int pid, int type);

    public native String OrderUPS(String command, int index, int readLen, long dev);

    public native String OrderUPS(String command, int index, long dev);

    public native void closeUSB(long dev);

    public native void closeUSB();

    public native void setSerial(long dev);

    public native String getSeviralNumByIndex(int index);

    public native int getProductIdByIndex(int index);

    public native int getVendorIdByIndex(int index);

    public native long getHandleByIndex(int index);

    public native void freeList();

    public native int getProductIdByDev(long dev);

    public native int getVendorIdByDev(long dev);

    public native String getSeviralNumberByDev(long dev);

    public native long findDevice(int vid, int pid, String sNumber);

    public native void Init();

    public native void Init2(int usbType);

    /**
     * Never returns null: a null or empty native result becomes a new empty list. The raw list is
     * returned as List<Long> without checking its element types.
     */
    public List<Long> searchAllUsbDevices() {
        ArrayList usbList = this.findAllUSB();
        if (usbList == null || usbList.isEmpty()) {
            return new ArrayList<Long>();
        }
        return usbList;
    }

    private native ArrayList findAllUSB();
}
