package brasanex.util;

import monitor1.WindowsUSB;

public class UsbLibUtils {

    public static int checkDevice() {
        int whichUsb = 1;
        // The instance is discarded, and the method always returns 1 whatever is attached.
        WindowsUSB.getInstance();
        return whichUsb;
    }

    private UsbLibUtils() {
    }
}
