package brasanex.shut.xcp;

import java.util.LinkedHashMap;
import java.util.Map;

import brasanex.serial.imp.LogComm;
import brasanex.serial.xcp.XcpConstInt;

/**
 * The XCP get and set items the shut implementation serves, by xcp code.
 */
public class XcpDataItemMap implements XcpConstInt, ConstXcpPath {

    private Map<Integer, XcpDataItem> getItems = new LinkedHashMap<Integer, XcpDataItem>();
    private Map<Integer, XcpDataItem> setItems = new LinkedHashMap<Integer, XcpDataItem>();

    public XcpDataItemMap() {
        // string items (see HidConst2XcpConst)
        addGet(new XcpDataItem(12, XcpDataItem.TYPE_STRING, "XCPHID_IMODEL_MGE"));
        addGet(new XcpDataItem(45, XcpDataItem.TYPE_STRING, "XCPHID_ISERIALNUMBER"));
        addGet(new XcpDataItem(43, XcpDataItem.TYPE_STRING, "XCPHID_IVERSION_MGE"));
        addGet(new XcpDataItem(69, XcpDataItem.TYPE_STRING, "XCPHID_IMANUFACTURER"));
        addGet(new XcpDataItem(94, XcpDataItem.TYPE_STRING, "XCPHID_IPRODUCT"));

        // set items used by XcpControlItems: battery test, then the delays before shutdown and
        // startup for the whole UPS (index 0) and the outlets
        addSet(new XcpDataItem(102, XcpDataItem.TYPE_INT, "XCPHID_BATTERY_TEST"));
        addSet(new XcpDataItem(103, XcpDataItem.TYPE_INT, "XCPHID_DELAYBEFORESHUTDOWN",
                "XCPMGE_OUTLET1_DLYBFSHUTDOWN", "XCPMGE_OUTLET2_DLYBFSHUTDOWN"));
        addSet(new XcpDataItem(104, XcpDataItem.TYPE_INT, "XCPHID_DELAYBEFORESTARTUP",
                "XCPMGE_OUTLET1_DLYBFSTARTUP", "XCPMGE_OUTLET2_DLYBFSTARTUP"));
    }

    private void addGet(XcpDataItem item) {
        getItems.put(item.getGetCode(), item);
    }

    private void addSet(XcpDataItem item) {
        setItems.put(item.getGetCode(), item);
    }

    public XcpDataItem i_Get(int getCode, int option1, int option2) {
        return getItems.get(getCode);
    }

    public XcpDataItem i_Set(int setCode, int option1, int option2) {
        return setItems.get(setCode);
    }

    /**
     * Logs every item with its paths and whether the device has them.
     */
    public void logPathMessage(XcpShutDevice device) {
        for (XcpDataItem item : getItems.values()) {
            logItem(device, item, "get ");
        }
        for (XcpDataItem item : setItems.values()) {
            logItem(device, item, "set ");
        }
    }

    private void logItem(XcpShutDevice device, XcpDataItem item, String kind) {
        String mes = kind + item.getPathMes();
        mes += item.getParsedHidData(device.getPathData(), 0) == null ? "  *** not parsed" : "  parsed";
        LogComm.out.println(mes);
        System.out.println(mes);
    }
}
