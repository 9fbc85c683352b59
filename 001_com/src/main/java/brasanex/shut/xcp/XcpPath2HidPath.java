package brasanex.shut.xcp;

import java.util.HashMap;
import java.util.Map;

import brasanex.shut.parser.HIDData;
import brasanex.shut.parser.HIDPathData;

/**
 * Maps xcp path keys to the HID paths (as built by HIDParser) that hold the value. A key may
 * have several paths; the first one the device's descriptor has is used.
 */
public class XcpPath2HidPath implements ConstXcpPath {

    private static Map<String, String[]> pathMap = new HashMap<String, String[]>();

    private XcpPath2HidPath() {}

    public static String[] getHidPaths(String xcpPath) {
        return pathMap.get(xcpPath);
    }

    public static HIDData getParsedHidData(HIDPathData hidPathData, String xcpPath) {
        String[] paths = getHidPaths(xcpPath);
        if (paths == null || hidPathData == null) {
            return null;
        }
        for (String path : paths) {
            HIDData data = hidPathData.getHIDData(path);
            if (data != null) {
                return data;
            }
        }
        return null;
    }

    private static void add(String xcpPath, String... hidPaths) {
        pathMap.put(xcpPath, hidPaths);
    }

    static {
    }
}
