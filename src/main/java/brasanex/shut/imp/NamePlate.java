package brasanex.shut.imp;

import brasanex.serial.xcp.XCPData;
import brasanex.shut.parser.HIDPathData;

/**
 * UPS nameplate data that is known after the descriptor is parsed and needs no device access:
 * the number of outlets.
 */
public class NamePlate {
    private int numOutlets;

    public int getNumOutlets() {
        return numOutlets;
    }

    /**
     * Counts the outlet collections of the outlet system, main outlet included.
     */
    public void setNumOutlets(HIDPathData pathData) {
        java.util.Set<String> outlets = new java.util.HashSet<String>();
        for (String path : pathData.getPaths().keySet()) {
            String[] parts = path.split("\\.");
            for (int i = 1; i < parts.length; i++) {
                if ("OutletSystem".equals(parts[i - 1]) && parts[i].startsWith("Outlet")) {
                    outlets.add(parts[i]);
                }
            }
        }
        numOutlets = outlets.size();
    }

    /**
     * Answers a nameplate item. No xcp get code is kept on the nameplate here, so every code is
     * read from the device.
     * @return true when getCode is a nameplate item and data was filled
     */
    public boolean i_Get(int getCode, XCPData data) {
        return false;
    }
}
