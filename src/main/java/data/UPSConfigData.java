/*
 * Keeps one process-wide set of values for the UPS being handled: its identifiers, connection
 * details, protocol objects, device data, work mode and related flags. Each value sits in a static
 * field behind a getter and setter pair. A setter call therefore changes what every reader of the
 * class sees, and getters return whatever the last setter stored.
 */
package data;

import com.elneza.comm.usb.bean.HidDevice;
import com.elneza.wp.bean.entity.AssetDeviceDao;
import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.comms.client.Client;
import com.elneza.wp.comms.polling.handler.BasePollingHandler;

import java.util.List;
import java.util.Vector;

import brasanex.shut.xcp.XcpShutDevice;

public class UPSConfigData {

    /**
     * Defaults are zero, empty strings and false; shut, hid, handler, client and deviceData stay
     * null until their setters run, so earlier getter calls return null.
     */
    private static int protocolID = 0;
    private static String deviceID = "";
    private static String connecterType = "";
    private static String inputSource = "";
    private static XcpShutDevice shut;
    private static HidDevice hid;
    private static BasePollingHandler handler;
    private static Client<?> client;
    private static DeviceData deviceData;
    private static int workMode = 0;
    private static String LSnumber = "";
    private static int deviceNumber = 0;
    private static boolean is6KUPS = false;
    private static String comPort = "";
    private static String serialNumber = "";
    /**
     * Starts as an empty Vector; setDeviceDaoList stores the caller's list as given, so after that
     * call the list type is whatever the caller passed.
     */
    private static List<AssetDeviceDao> deviceDaoList = new Vector<>();

    public static int getProtocolID() {
        return protocolID;
    }

    public static void setProtocolID(int protocolID) {
        UPSConfigData.protocolID = protocolID;
    }

    public static String getDeviceID() {
        return deviceID;
    }

    public static void setDeviceID(String deviceID) {
        UPSConfigData.deviceID = deviceID;
    }

    public static String getConnecterType() {
        return connecterType;
    }

    public static void setConnecterType(String connecterType) {
        UPSConfigData.connecterType = connecterType;
    }

    public static XcpShutDevice getShutDevice() {
        return shut;
    }

    public static void setShutDevice(XcpShutDevice shut) {
        UPSConfigData.shut = shut;
    }

    public static BasePollingHandler getHandler() {
        return handler;
    }

    public static void setHandler(BasePollingHandler handler) {
        UPSConfigData.handler = handler;
    }

    public static Client<?> getClient() {
        return client;
    }

    public static void setClient(Client<?> client) {
        UPSConfigData.client = client;
    }

    public static String getInputSource() {
        return inputSource;
    }

    public static void setInputSource(String inputSource) {
        UPSConfigData.inputSource = inputSource;
    }

    public static DeviceData getDeviceData() {
        return deviceData;
    }

    public static void setDeviceData(DeviceData deviceData) {
        UPSConfigData.deviceData = deviceData;
    }

    public static int getWorkMode() {
        return workMode;
    }

    public static void setWorkMode(int workMode) {
        UPSConfigData.workMode = workMode;
    }

    public static String getLSnumber() {
        return LSnumber;
    }

    public static void setLSnumber(String LSnumber) {
        UPSConfigData.LSnumber = LSnumber;
    }

    public static HidDevice getHidDevice() {
        return hid;
    }

    public static void setHidDevice(HidDevice hid) {
        UPSConfigData.hid = hid;
    }

    public static int getDeviceNumber() {
        return deviceNumber;
    }

    public static void setDeviceNumber(int deviceNumber) {
        UPSConfigData.deviceNumber = deviceNumber;
    }

    public static boolean getIs6KUPS() {
        return is6KUPS;
    }

    public static void setIs6KUPS(boolean is6KUPS) {
        UPSConfigData.is6KUPS = is6KUPS;
    }

    public static String getComPort() {
        return comPort;
    }

    public static void setComPort(String comPort) {
        UPSConfigData.comPort = comPort;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it show up for every
     * other caller.
     */
    public static List<AssetDeviceDao> getDeviceDaoList() {
        return deviceDaoList;
    }

    public static void setDeviceDaoList(List<AssetDeviceDao> deviceDaoList) {
        UPSConfigData.deviceDaoList = deviceDaoList;
    }

    /**
     * UPS serial number.
     *
     * @return string
     */
    public static String getSerialNumber() {
        // Empty string until setSerialNumber runs.
        return serialNumber;
    }

    /**
     * Set UPS serial number.
     *
     * @param serialNumber string
     */
    public static void setSerialNumber(String serialNumber) {
        UPSConfigData.serialNumber = serialNumber;
    }


}
