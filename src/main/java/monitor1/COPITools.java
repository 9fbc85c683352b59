/*
 * Reads and writes COPI values through one of two transports, a shut device or a HID API. The
 * high-level methods pick the transport with Tools.isShut() and Tools.isHID() and take the device
 * from UPSConfigData. The low-level getters return -1 when the transport reports a non-zero code
 * or the value cannot be converted. Callers map -1 and 65535 to an error prompt and scale readings
 * by 10 or 100. Each high-level read, write or export is wrapped between enabling and disabling
 * ATE mode when checkATECOPIID lists the id. History export turns device events into CSV-like
 * lines and writes them to a log file named after the serial number.
 */
package monitor1;

import cn.hutool.core.thread.ThreadUtil;

import data.AlarmMap;
import data.DataType;
import data.UPSConfigData;

import gui.GUITools;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import brasanex.copi.CopiId;
import brasanex.copi.model.CopiHistoryEvent;
import brasanex.hid.HidApi;
import brasanex.serial.xcp.XCPData;
import brasanex.serial.xcp.XCPException;
import brasanex.shut.xcp.XcpShutDevice;
import brasanex.tool.Strtool;

public class COPITools {

    /**
     * get long copi value
     *
     * @param shut
     * @param command_ID
     */
    public static long getLongCopiValueShut(XcpShutDevice shut, int command_ID) {
        // A return code of 0 means success. Any other code, or an XCPException while converting,
        // yields -1, so a real reading of -1 looks the same as a failure.
        XCPData data = new XCPData();
        int rcode = shut.getCopiValue(command_ID, data);
        if (rcode == 0) {
            try {
                return data.getLongValue();
            } catch (XCPException e) {
                e.printStackTrace();
                return -1;
            }
        }
        return -1;
    }

    /**
     * get long copi value
     *
     * @param hidApi
     * @param command_ID
     */
    public static long getLongCopiValueHid(HidApi hidApi, int command_ID) {
        // Same contract as getLongCopiValueShut, but read through the HID API.
        XCPData data = new XCPData();
        int rcode = hidApi.getCopiValue(command_ID, data);
        if (rcode == 0) {
            try {
                return data.getLongValue();
            } catch (XCPException e) {
                e.printStackTrace();
                return -1;
            }
        }
        return -1;
    }

    /**
     * get double copi value
     *
     * @param shut
     * @param command_ID
     */
    public static Double getDoubleCopiValueShut(XcpShutDevice shut, int command_ID) {
        // Returns -1.0 on a non-zero code or a conversion error. getCOPICommand treats that value
        // and 65535 as errors before scaling.
        XCPData data = new XCPData();
        int rcode = shut.getCopiValue(command_ID, data);
        if (rcode == 0) {
            try {
                return data.getDoubleValue();
            } catch (XCPException e) {
                e.printStackTrace();
            }
        }
        return -1.0;
    }


    /**
     * get double copi value
     *
     * @param hidApi
     * @param command_ID
     */
    public static Double getDoubleCopiValueHid(HidApi hidApi, int command_ID) {
        // HID counterpart of getDoubleCopiValueShut, with the same -1.0 result on failure.
        XCPData data = new XCPData();
        int rcode = hidApi.getCopiValue(command_ID, data);
        if (rcode == 0) {
            try {
                return data.getDoubleValue();
            } catch (XCPException e) {
                e.printStackTrace();
            }
        }
        return -1.0;
    }


    /**
     * write copi string value
     *
     * @param shut
     * @param command_ID
     */
    public static void copiWriteString(XcpShutDevice shut, int command_ID, String value) {
        // Only prints the outcome; the return code is not passed back, so callers cannot react to
        // a failed write. The id is printed in unpadded hex, e.g. 0xd010 prints as "d010".
        int rcode = shut.setCopiString(command_ID, value);
        if (rcode == 0) {
            System.out.println("Send Command: " + Integer.toHexString(command_ID) + " value: " + value);
        } else {
            System.out.println("Send Command: " + Integer.toHexString(command_ID) + "failed, errorCode=" + rcode);
        }
    }

    /**
     * write copi int value
     *
     * @param shut
     * @param command_ID
     */
    public static void copiWriteInt(XcpShutDevice shut, int command_ID, int value) {
        // Integer version of the shut write, reporting the outcome only on standard output.
        int rcode = shut.setCopiInt(command_ID, value);
        if (rcode == 0) {
            System.out.println("Send Command: " + Integer.toHexString(command_ID) + " value: " + value);
        } else {
            System.out.println("Send Command: " + Integer.toHexString(command_ID) + "failed, errorCode=" + rcode);
        }
    }

    /**
     * Reads a value only to print it. On failure, the id is formatted with Strtool.twoHexString
     * instead of Integer.toHexString.
     */
    private void sendHidReadCopiCommand(HidApi hidApi, int command_ID) {
        XCPData data = new XCPData();
        int rcode = hidApi.getCopiValue(command_ID, data);
        if (rcode == 0) {
            System.out.println("Send Command: " + Integer.toHexString(command_ID));
            System.out.println("Receive: " + data);
        } else {
            System.out.println("Send Command: " + Strtool.twoHexString(command_ID) + "failed, errorCode=" + rcode);
        }
    }

    /**
     * HID overload of copiWriteString. It is private and reports the outcome only on standard
     * output.
     */
    private void copiWriteString(HidApi hidApi, int command_ID, String value) {
        int rcode = hidApi.setCopiString(command_ID, value);
        if (rcode == 0) {
            System.out.println("Send Command: " + Integer.toHexString(command_ID) + " value: " + value);
        } else {
            System.out.println("Send Command: " + Integer.toHexString(command_ID) + "failed, errorCode=" + rcode);
        }
    }


    /**
     * Fetches the history list for copi_ID. Each event becomes a "time,alarm text" line ending in
     * CRLF. If the fetch fails, the text is replaced by a single error line that is still written
     * to the file.
     */
    public static void sendShutCopiHistoryCommand(XcpShutDevice shut, int copi_ID) {
        String status = "";
        String lineEvent = "";
        List<CopiHistoryEvent> eventList = new ArrayList<>();
        int rcode = shut.getCopiHistory(copi_ID, eventList);
        String time;
        if (rcode == 0) {
            for (CopiHistoryEvent event : eventList) {
                time = timestampToString(event.getTime());
                // The event code as four hex digits is both the AlarmMap key and the value
                // switched on below for fault history.
                String message = MathTools.toFourHexString(event.getCode());
                if (copi_ID == CopiId.COPI_ID_READ_HISTORY) {
                    // For the event history, the status passed to AlarmMap is the event's own
                    // value as two hex digits.
                    status = MathTools.toTwoHexString(event.getValue());
                } else if (copi_ID == CopiId.COPI_ID_READ_HISTORY_FAILURE) {
                    // For fault history, the status is fixed per code: 0700, 0706 and 0208 give
                    // "02", 060D gives "00", 0612 gives "04", and any other code gives "01".
                    switch (message) {
                        case "0700":
                        case "0706":
                        case "0208":
                            status = "02";
                            break;
                        case "060D":
                            status = "00";
                            break;
                        case "0612":
                            status = "04";
                            break;

                        default:
                            status = "01";
                            break;
                    }
                }

                // For a copi_ID other than the two history ids, status stays "" for every event
                // because neither branch above assigns it.
                lineEvent += time + "," + AlarmMap.get(message, status) + "\r\n";
            }
        } else {
            lineEvent = "export " + Integer.toHexString(copi_ID) + " failure, error code =" + rcode;
        }
        String serialNumber = UPSConfigData.getSerialNumber();
        // A null or blank serial drops the prefix, e.g. serial "ABC" gives "ABC_EventsLog.txt" and
        // a blank serial gives "EventsLog.txt".
        boolean noSerial = serialNumber == null || serialNumber.trim().isEmpty();
        String filenameEvent = noSerial ? "EventsLog.txt" : serialNumber + "_EventsLog.txt";
        String filenameFault = noSerial ? "FaultsLog.txt" : serialNumber + "_FaultsLog.txt";
        // Only the two history ids write a file; for any other id the built text is discarded.
        switch (copi_ID) {
            case CopiId.COPI_ID_READ_HISTORY:
                Tools.writeTxt(filenameEvent, lineEvent);
                break;
            case CopiId.COPI_ID_READ_HISTORY_FAILURE:
                Tools.writeTxt(filenameFault, lineEvent);
                break;
        }

    }

    /**
     * Same steps as sendShutCopiHistoryCommand through the HID API. A change to the status mapping
     * or file names has to be made in both.
     */
    public static void sendHidCopiHistoryCommand(HidApi hid, int copi_ID) {
        String status = "";
        String lineEvent = "";
        List<CopiHistoryEvent> eventList = new ArrayList<>();
        int rcode = hid.getCopiHistory(copi_ID, eventList);
        String time;
        if (rcode == 0) {
            for (CopiHistoryEvent event : eventList) {
                time = timestampToString(event.getTime());
                String message = MathTools.toFourHexString(event.getCode());
                if (copi_ID == CopiId.COPI_ID_READ_HISTORY) {
                    status = MathTools.toTwoHexString(event.getValue());
                } else if (copi_ID == CopiId.COPI_ID_READ_HISTORY_FAILURE) {
                    switch (message) {
                        case "0700":
                        case "0706":
                        case "0208":
                            status = "02";
                            break;
                        case "060D":
                            status = "00";
                            break;
                        case "0612":
                            status = "04";
                            break;

                        default:
                            status = "01";
                            break;
                    }
                }

                lineEvent += time + "," + AlarmMap.get(message, status) + "\r\n";
            }
        } else {
            lineEvent = "export " + Integer.toHexString(copi_ID) + " failure, error code =" + rcode;
        }
        String serialNumber = UPSConfigData.getSerialNumber();
        boolean noSerial = serialNumber == null || serialNumber.trim().isEmpty();
        String filenameEvent = noSerial ? "EventsLog.txt" : serialNumber + "_EventsLog.txt";
        String filenameFault = noSerial ? "FaultsLog.txt" : serialNumber + "_FaultsLog.txt";
        switch (copi_ID) {
            case CopiId.COPI_ID_READ_HISTORY:
                Tools.writeTxt(filenameEvent, lineEvent);
                break;
            case CopiId.COPI_ID_READ_HISTORY_FAILURE:
                Tools.writeTxt(filenameFault, lineEvent);
                break;
        }
    }

    /**
     * Treats the argument as seconds since the epoch and formats it in UTC whatever the local zone
     * is, e.g. 0 gives "1970-01-01 00:00:00" and 90061 gives "1970-01-02 01:01:01".
     */
    public static String timestampToString(long timestamp) {
        LocalDateTime time = Instant.ofEpochSecond(timestamp).atZone(ZoneId.of("UTC")).toLocalDateTime();
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        return time.format(formatter);
    }

    /**
     * Lists the ids that need ATE mode: selected values from 0xd010 to 0xd071 plus 0xf80a and
     * 0xf827. Every case falls through to the one true assignment, and any other id gives false.
     */
    public static boolean checkATECOPIID(int copiId) {
        boolean isATECOPI = false;
        switch (copiId) {
            case 0xd010:
            case 0xd011:
            case 0xd012:
            case 0xd013:
            case 0xd014:
            case 0xd015:

            case 0xd020:
            case 0xd021:
            case 0xd022:
            case 0xd023:
            case 0xd024:
            case 0xd025:
            case 0xd026:

            case 0xd030:
            case 0xd031:

            case 0xd033:
            case 0xd034:
            case 0xd036:
            case 0xd037:
            case 0xd038:
            case 0xd039:
            case 0xd03a:

            case 0xd040:
            case 0xd041:
            case 0xd044:
            case 0xd045:
            case 0xd046:
            case 0xd047:

            case 0xd051:
            case 0xd052:
            case 0xd053:
            case 0xd054:
            case 0xd055:
            case 0xd056:

            case 0xd060:
            case 0xd061:
            case 0xd062:
            case 0xd063:
            case 0xd064:
            case 0xd065:
            case 0xd066:
            case 0xd067:

            case 0xd071:

            case 0xf80a:
            case 0xf827:
                isATECOPI = true;
                break;
            default:
                break;
        }
        return isATECOPI;
    }

    /**
     * Writes the log line only when isLog is true, then enables ATE on whichever transport is
     * active. It does nothing when neither transport is active.
     */
    public static void setATEmode(int copiId, boolean isLog) {
        if (isLog) {
            LogInfo.log(Tools.getCurrentTime() + "  Begin to enable ATE");
        }
        if (Tools.isShut()) {
            UPSConfigData.getShutDevice().enableAte();

        } else if (Tools.isHID()) {
            UPSConfigData.getHidDevice().getHidApi().enableAte();
        }
    }

    /**
     * Mirror of setATEmode that disables ATE on the active transport.
     */
    public static void exitATEmode(int copiId, boolean isLog) {
        if (isLog) {
            LogInfo.log(Tools.getCurrentTime() + "  Begin to disable ATE");
        }
        if (Tools.isShut()) {
            UPSConfigData.getShutDevice().disableAte();
        } else if (Tools.isHID()) {
            UPSConfigData.getHidDevice().getHidApi().disableAte();
        }
    }

    /**
     * Quiet read with no logging. IntType returns the raw value. FloatType divides by 10 and
     * DoubleType by 100, e.g. a raw 2305 gives "230.5" or "23.05". Any other type, or no active
     * transport, returns "".
     */
    public static String getCOPICommand(int copiId, int type) {
        String copiValueStr = "";
        long value = -1;
        boolean isLog = false;
        // ATE is enabled before the read and disabled after it at the end, so the device leaves
        // ATE mode once the value is taken.
        if (checkATECOPIID(copiId)) {
            setATEmode(copiId, isLog);
        }
        if (Tools.isShut()) {
            if (type == DataType.IntType) {
                value = getLongCopiValueShut(UPSConfigData.getShutDevice(), copiId);
                // 65535 (0xFFFF) is also shown as the error prompt, together with the -1 failure
                // result.
                if (value == -1 || value == 65535) {
                    copiValueStr = GUITools.getResourceMsg("prompterror");
                } else {
                    copiValueStr = String.valueOf(value);
                }
            } else if (type == DataType.FloatType) {
                double valueDouble = getDoubleCopiValueShut(UPSConfigData.getShutDevice(), copiId);
                // The -1 and 65535 checks run on the raw value before scaling, so a raw 65535
                // never becomes "6553.5".
                if (valueDouble == -1 || valueDouble == 65535) {
                    copiValueStr = GUITools.getResourceMsg("prompterror");
                } else {
                    copiValueStr = String.valueOf(valueDouble / 10.0);
                }
            } else if (type == DataType.DoubleType) {
                double valueDouble = getDoubleCopiValueShut(UPSConfigData.getShutDevice(), copiId);
                if (valueDouble == -1 || valueDouble == 65535) {
                    copiValueStr = GUITools.getResourceMsg("prompterror");
                } else {
                    copiValueStr = String.valueOf(valueDouble / 100.0);
                }
            }
        } else if (Tools.isHID()) {
            if (type == DataType.IntType) {
                value = getLongCopiValueHid(UPSConfigData.getHidDevice().getHidApi(), copiId);
                if (value == -1 || value == 65535) {
                    copiValueStr = GUITools.getResourceMsg("prompterror");
                } else {
                    copiValueStr = String.valueOf(value);
                }
            } else if (type == DataType.FloatType) {
                double valueDouble = getDoubleCopiValueHid(UPSConfigData.getHidDevice().getHidApi(), copiId);
                if (valueDouble == -1 || valueDouble == 65535) {
                    copiValueStr = GUITools.getResourceMsg("prompterror");
                } else {
                    copiValueStr = String.valueOf(valueDouble / 10.0);
                }
            } else if (type == DataType.DoubleType) {
                double valueDouble = getDoubleCopiValueHid(UPSConfigData.getHidDevice().getHidApi(), copiId);
                if (valueDouble == -1 || valueDouble == 65535) {
                    copiValueStr = GUITools.getResourceMsg("prompterror");
                } else {
                    copiValueStr = String.valueOf(valueDouble / 100.0);
                }
            }
        }
        // Uses the same checkATECOPIID test as the enable step, so ATE is disabled exactly when it
        // was enabled.
        if (checkATECOPIID(copiId)) {
            exitATEmode(copiId, isLog);
        }
        return copiValueStr;
    }

    /**
     * Logging variant: debuginfo is written to LogInfo and also relaxes the integer error check
     * for some readings.
     */
    public static String getCOPICommand(int copiId, String debuginfo, int type) {
        String copiValueStr = "";
        long value = -1;
        boolean isLog = true;

        if (checkATECOPIID(copiId)) {
            setATEmode(copiId, isLog);
        }
        LogInfo.log(Tools.getCurrentTime() + "  " + debuginfo);

        if (Tools.isShut()) {
            if (type == DataType.IntType) {
                value = getLongCopiValueShut(UPSConfigData.getShutDevice(), copiId);
                // For labels that contain "DC BUS", 65535 counts as a valid reading and only -1
                // gives the error prompt.
                if (debuginfo.contains("DC BUS")) {
                    if (value == -1) {
                        copiValueStr = GUITools.getResourceMsg("prompterror");
                    } else {
                        copiValueStr = String.valueOf(value);
                    }
                } else {
                    if (value == -1 || value == 65535) {
                        copiValueStr = GUITools.getResourceMsg("prompterror");
                    } else {
                        copiValueStr = String.valueOf(value);
                    }
                }

            } else if (type == DataType.FloatType) {
                double valueDouble = getDoubleCopiValueShut(UPSConfigData.getShutDevice(), copiId);
                if (valueDouble == -1 || valueDouble == 65535) {
                    copiValueStr = GUITools.getResourceMsg("prompterror");
                } else {
                    copiValueStr = String.valueOf(valueDouble / 10.0);
                }
            } else if (type == DataType.DoubleType) {
                double valueDouble = getDoubleCopiValueShut(UPSConfigData.getShutDevice(), copiId);
                if (valueDouble == -1 || valueDouble == 65535) {
                    copiValueStr = GUITools.getResourceMsg("prompterror");
                } else {
                    copiValueStr = String.valueOf(valueDouble / 100.0);
                }
            }
        } else if (Tools.isHID()) {
            if (type == DataType.IntType) {
                value = getLongCopiValueHid(UPSConfigData.getHidDevice().getHidApi(), copiId);
                if (debuginfo.contains("DC BUS")) {
                    if (value == -1) {
                        copiValueStr = GUITools.getResourceMsg("prompterror");
                    } else {
                        copiValueStr = String.valueOf(value);
                    }
                } else {
                    if (value == -1 || value == 65535) {
                        copiValueStr = GUITools.getResourceMsg("prompterror");
                    } else {
                        copiValueStr = String.valueOf(value);
                    }
                }

            } else if (type == DataType.FloatType) {
                double valueDouble = getDoubleCopiValueHid(UPSConfigData.getHidDevice().getHidApi(), copiId);
                if (valueDouble == -1 || valueDouble == 65535) {
                    copiValueStr = GUITools.getResourceMsg("prompterror");
                } else {
                    copiValueStr = String.valueOf(valueDouble / 10.0);
                }
            } else if (type == DataType.DoubleType) {
                double valueDouble = getDoubleCopiValueHid(UPSConfigData.getHidDevice().getHidApi(), copiId);
                if (valueDouble == -1 || valueDouble == 65535) {
                    copiValueStr = GUITools.getResourceMsg("prompterror");
                } else {
                    copiValueStr = String.valueOf(valueDouble / 100.0);
                }
            }
        }
        if (checkATECOPIID(copiId)) {
            exitATEmode(copiId, isLog);
        }
        return copiValueStr;
    }

    /**
     * Writes a string value inside the ATE wrapper; the write's return code is not checked.
     */
    public static void sendCOPIStringCommand(int copiId, String writeValue, String debuginfo) {
        boolean isLog = true;
        if (checkATECOPIID(copiId)) {
            setATEmode(copiId, isLog);
        }
        LogInfo.log(Tools.getCurrentTime() + "  " + debuginfo);

        if (Tools.isShut()) {
            UPSConfigData.getShutDevice().setCopiString(copiId, writeValue);
        } else if (Tools.isHID()) {
            UPSConfigData.getHidDevice().getHidApi().setCopiString(copiId, writeValue);
        }
        if (checkATECOPIID(copiId)) {
            exitATEmode(copiId, isLog);
        }
    }

    /**
     * Integer write with logging inside the ATE wrapper; a failed write is not reported.
     */
    public static void sendCOPICommand(int copiId, int writeValue, String debuginfo) {
        boolean isLog = true;
        if (checkATECOPIID(copiId)) {
            setATEmode(copiId, isLog);
        }
        LogInfo.log(Tools.getCurrentTime() + "  " + debuginfo);

        if (Tools.isShut()) {
            UPSConfigData.getShutDevice().setCopiInt(copiId, writeValue);
        } else if (Tools.isHID()) {
            UPSConfigData.getHidDevice().getHidApi().setCopiInt(copiId, writeValue);
        }

        if (checkATECOPIID(copiId)) {
            exitATEmode(copiId, isLog);
        }

    }

    public static void sendCOPICommand(int copiId, String writeValue, String debuginfo) {
        boolean isLog = true;
        if (checkATECOPIID(copiId)) {
            setATEmode(copiId, isLog);
        }
        LogInfo.log(Tools.getCurrentTime() + "  " + debuginfo);

        if (Tools.isShut()) {
            UPSConfigData.getShutDevice().setCopiString(copiId, writeValue);
        } else if (Tools.isHID()) {
            UPSConfigData.getHidDevice().getHidApi().setCopiString(copiId, writeValue);
        }

        if (checkATECOPIID(copiId)) {
            exitATEmode(copiId, isLog);
        }

    }

    /**
     * Sends the id itself as the integer value, e.g. id 0xd071 writes 53361. The command carries
     * no separate payload.
     */
    public static void sendCOPICommand(int copiId, String debuginfo) {
        boolean isLog = true;
        if (checkATECOPIID(copiId)) {
            setATEmode(copiId, isLog);
        }
        LogInfo.log(Tools.getCurrentTime() + "  " + debuginfo);

        if (Tools.isShut()) {
            UPSConfigData.getShutDevice().setCopiInt(copiId, copiId);
        } else if (Tools.isHID()) {
            UPSConfigData.getHidDevice().getHidApi().setCopiInt(copiId, copiId);
        }

        if (checkATECOPIID(copiId)) {
            exitATEmode(copiId, isLog);
        }
    }

    /**
     * Exports event or fault history to a file through the active transport, inside the ATE
     * wrapper when the id needs it.
     */
    public static void exportHistory(int copiId, String debuginfo) {
        boolean isLog = true;
        if (checkATECOPIID(copiId)) {
            setATEmode(copiId, isLog);
        }
        LogInfo.log(Tools.getCurrentTime() + "  " + debuginfo);

        if (Tools.isShut()) {
            sendShutCopiHistoryCommand(UPSConfigData.getShutDevice(), copiId);
        } else if (Tools.isHID()) {
            sendHidCopiHistoryCommand(UPSConfigData.getHidDevice().getHidApi(), copiId);
            // Only the HID path waits 3000 ms after the export before ATE is disabled and the
            // method returns.
            ThreadUtil.sleep(3000);
        }

        if (checkATECOPIID(copiId)) {
            exitATEmode(copiId, isLog);
        }
    }

}
