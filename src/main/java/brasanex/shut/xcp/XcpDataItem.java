package brasanex.shut.xcp;

import brasanex.serial.xcp.XCPData;
import brasanex.shut.parser.HIDData;
import brasanex.shut.parser.HIDPathData;

/**
 * One XCP get or set item and the xcp path keys it is read from. Items with an index (outlets)
 * have one key per index, index 0 being the whole UPS.
 */
public class XcpDataItem {

    /** value types: 1 integer or boolean, 2 string */
    public static final int TYPE_INT = 1;
    public static final int TYPE_STRING = 2;

    private int getCode;
    private int rate;
    private int valueType = TYPE_INT;
    private String[] xcpPaths;

    /**
     * @param getCode the xcp code
     * @param rate the raw value is multiplied by it
     */
    public XcpDataItem(int getCode, int rate) {
        this.getCode = getCode;
        this.rate = rate;
    }

    /**
     * @param getCode the xcp code
     * @param valueType 1 integer, 2 string
     * @param xcpPaths the xcp path key for each index
     */
    public XcpDataItem(int getCode, int valueType, String... xcpPaths) {
        this(getCode, 1);
        this.valueType = valueType;
        this.xcpPaths = xcpPaths;
    }

    public int getGetCode() {
        return getCode;
    }

    public int getRate() {
        return rate;
    }

    public int getValueType() {
        return valueType;
    }

    /**
     * The parsed HID field for the given index, null when the index has no key or the device
     * does not have the field.
     */
    public HIDData getParsedHidData(HIDPathData hidPathData, int option1) {
        if (xcpPaths == null || option1 < 0 || option1 >= xcpPaths.length) {
            return null;
        }
        return XcpPath2HidPath.getParsedHidData(hidPathData, xcpPaths[option1]);
    }

    /**
     * The path data changed; nothing is cached here.
     */
    public void resetHidData() {
    }

    public void fillData(int value, XCPData data) {
        data.varType = XCPData.PW_LONG_TYPE;
        data.lValue = (long) value * rate;
    }

    public void fillData(String value, XCPData data) {
        data.varType = XCPData.PW_UBYTE_ARRAY_TYPE;
        data.str = value;
    }

    /**
     * Debug text: the item and its xcp path keys with their HID paths.
     */
    public String getPathMes() {
        String str = toString() + "\n";
        if (xcpPaths != null) {
            for (int i = 0; i < xcpPaths.length; i++) {
                String[] paths = XcpPath2HidPath.getHidPaths(xcpPaths[i]);
                str += "  " + xcpPaths[i] + " = " + (paths == null ? " !!!!!! No XcpPath2HidPath" : String.join(", ", paths)) + "\n";
            }
        }
        return str;
    }

    public String toString() {
        return "code=" + getCode + ",type=" + valueType + ",rate=" + rate;
    }
}
