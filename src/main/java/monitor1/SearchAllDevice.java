/*
 * Runs a device search over the given ports and blocks the caller, checking once a second until
 * the search reports done. It then records every found device, makes the first one the active
 * device, and waits up to 15 s for that device's input-source count and LS number. The client,
 * polling handler and identity are then published to UPSConfigData and the panel is refreshed. One
 * static UPSdatathread is shared by all instances: the first successful search starts it,
 * destroyOldData pauses it via searching, and a later successful search resumes it.
 */
package monitor1;

import cn.hutool.core.thread.ThreadUtil;

import com.elneza.comm.usb.bean.HidDevice;
import com.elneza.wp.bean.entity.AssetDeviceDao;
import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.common.core.constant.ups.ConnectionType;
import com.elneza.wp.common.core.constant.ups.data.DataTag;
import com.elneza.wp.comms.api.impl.CommApiImpl;
import com.elneza.wp.comms.api.impl.SearchApiImpl;
import com.elneza.wp.comms.channel.ChannelBase;
import com.elneza.wp.comms.channel.HidChannel;
import com.elneza.wp.comms.channel.ShutSerialChannel;
import com.elneza.wp.comms.client.Client;
import com.elneza.wp.comms.data.DataBuffer;
import com.elneza.wp.comms.polling.HidPollingClient;
import com.elneza.wp.comms.polling.ModbusRtuPollingClient;
import com.elneza.wp.comms.polling.PollingClientManager;
import com.elneza.wp.comms.polling.SerialPollingClient;
import com.elneza.wp.comms.polling.handler.BasePollingHandler;
import com.elneza.wp.comms.polling.handler.HidPollingHandler;
import com.elneza.wp.comms.polling.handler.ModbusRtuPollingHandler;
import com.elneza.wp.comms.polling.handler.QProtocolSerialPollingHandler;
import com.elneza.wp.comms.polling.handler.QProtocolUsbSerialPollingHandler;
import com.elneza.wp.comms.search.config.SearchConfig;
import com.elneza.wp.comms.search.data.SearchResult;

import data.UPSConfigData;

import gui.panel.SubMenuPanel;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import brasanex.shut.xcp.XcpShutDevice;

public class SearchAllDevice {
    /**
     * Number of entries in DataBuffer after the last completed search.
     */
    private int deviceNumber = 0;
    /**
     * Device aliases in DataBuffer order, rebuilt on each completed search.
     */
    private ArrayList<String> deviceList = new ArrayList<String>();
    /**
     * Static and shared by all instances. destroyOldData clears it and search refills it. The same
     * list object is handed to UPSConfigData, so later clears show there too.
     */
    private static List<AssetDeviceDao> deviceDaoList = new Vector<AssetDeviceDao>();

    private DeviceData deviceData;
    private static UPSdatathread upsData;
    SubMenuPanel subMenupanel;

    public SearchAllDevice(SubMenuPanel subMenupanel)  {
        this.subMenupanel = subMenupanel;
    }

    /**
     * Order matters: clear the panel, stop and discard old devices, re-init the comm API, then
     * start the search. The outer wait loop has no time limit.
     */
    public void search(List<String> sComPorts) {
        subMenupanel.initTextfield();

        // Runs before the new search so old devices stop polling and the buffer is empty before
        // results arrive.
        destroyOldData();
        CommApiImpl.getInstance().init();

        SearchConfig searchConfig = new SearchConfig(sComPorts);
        SearchApiImpl searchApi = SearchApiImpl.getInstance();
        searchApi.searchDevices(searchConfig);
        while (true) {
            SearchResult result = searchApi.getSearchResult();
            // status 3: search finished
            if (result.getStatus() == SearchResult.STATUS_DONE) {
                searchApi.getSearchResult();
                deviceNumber = DataBuffer.getAll().size() ;
                deviceList.clear();
                    // Index i in deviceList and deviceDaoList matches index i in DataBuffer,
                    // because deviceDaoList was cleared in destroyOldData.
                    for(int i = 0; i < deviceNumber; i++) {
                        deviceDaoList.add(DataBuffer.getAll().get(i).getAssetDeviceDao());
                        deviceList.add(DataBuffer.getAll().get(i).getAssetDeviceDao().getAlias());
                    }
                if(deviceNumber > 0) {
                    // The first buffered device is the active one. UPSdatathread also reads index
                    // 0.
                    deviceData = DataBuffer.getAll().get(0);
                    AssetDeviceDao assetDeviceDao = deviceData.getAssetDeviceDao();
                    String comPort = assetDeviceDao.getComPort();
                    String connectType = ConnectionType.idOf(assetDeviceDao.getConnectType()).name();
                    int protocol = assetDeviceDao.getProtocolId();

                    long currentTime = System.currentTimeMillis();
                    // Checks every 100 ms for at most 15 s until both config values exist. On
                    // timeout the missing values are passed on below as null.
                    while ((System.currentTimeMillis() - currentTime < 15000) && ((deviceData.getConfig().get(DataTag.inputSourceNumber.name()) == null) || (deviceData.getConfig().get(DataTag.lsNumber.name()) == null))) {
                        ThreadUtil.safeSleep(100);
                    }
                    // The accessors below return null when the client or its channel or handler
                    // type does not match, so at most one of the shut device and the HID device is
                    // non-null.
                    Client<?> client = PollingClientManager.getInstance().getClient(assetDeviceDao);
                    UPSConfigData.setShutDevice(getShutDevice(client));
                    UPSConfigData.setHidDevice(getHidDevice(client));
                    UPSConfigData.setHandler(getPollingHandler(client));
                    UPSConfigData.setClient(client);
                    UPSConfigData.setProtocolID(protocol);
                    UPSConfigData.setComPort(comPort);
                    UPSConfigData.setDeviceID(assetDeviceDao.getId());
                    UPSConfigData.setConnecterType(connectType);
                    UPSConfigData.setDeviceDaoList(deviceDaoList);
                    UPSConfigData.setInputSource(deviceData.getConfig().get(DataTag.inputSourceNumber.name()));
                    UPSConfigData.setLSnumber(deviceData.getConfig().get(DataTag.lsNumber.name()));
                    UPSConfigData.setSerialNumber(assetDeviceDao.getSerialNumber());
                    String rateWA = deviceData.getConfig().get(DataTag.ratingW.name());
                    // A missing or empty rating leaves the previous flag untouched. Otherwise the
                    // flag is reset to false before parsing, so unparseable text ends as false.
                    // "6000" gives true and "3000" gives false.
                    if (rateWA != null && !rateWA.isEmpty()){
                        try {
                            UPSConfigData.setIs6KUPS(false);
                            int ratingW = Integer.parseInt(rateWA);
                            if (ratingW > 3000){
                                UPSConfigData.setIs6KUPS(true);
                            }
                        } catch (NumberFormatException nfe){
                        }

                    }
                    UPSConfigData.setDeviceNumber(deviceNumber);
                    subMenupanel.enableAllButton();
                    subMenupanel.updateSettingData();
                    subMenupanel.updateAllComponetsAfterSearch(deviceData);
                    // The first success starts the polling thread. Later successes resume it by
                    // clearing the searching flag that destroyOldData set.
                    if (upsData == null) {
                        upsData = new UPSdatathread(subMenupanel);
                        upsData.start();
                    } else {
                        upsData.searching = false;
                    }
                } else {
                    // With no devices the buttons are disabled, and an existing polling thread
                    // stays paused.
                    subMenupanel.disableAllButton();
                }
                break;
            }
            ThreadUtil.safeSleep(1000);
        }
    }

    /**
     * Pauses the polling thread first so it does not read the buffer while it is emptied. Then it
     * removes the old devices from polling, clears the list, waits one second and clears
     * DataBuffer.
     */
    public void destroyOldData() {
        if(upsData != null) {
            upsData.searching = true;
        }
        CommApiImpl.getInstance().removeDevicesFromPollingThreads(deviceDaoList);
        deviceDaoList.clear();
        ThreadUtil.safeSleep(1000);
        DataBuffer.clearAll();
    }

    public int getDeviceNumber() {
        return deviceNumber;
    }

    public DeviceData getDeviceData() {
        return deviceData;
    }

    public void setDeviceNumber(int deviceNumber) {
        this.deviceNumber = deviceNumber;
    }

    public ArrayList<String> getDeviceList() {
        return deviceList;
    }

    public List<AssetDeviceDao> getDeviceDaoList(){
        return deviceDaoList;
    }

    /**
     * Returns a HID device only for a HidPollingClient whose channel is a HidChannel. Any other
     * case gives null.
     */
    public HidDevice getHidDevice(Client<?> client){
        if (client instanceof HidPollingClient){
                ChannelBase<?> channel = ((HidPollingClient) client).getChannel();
                if(channel instanceof  HidChannel){
                    return ((HidChannel) channel).getHidDevice();
                }
        }
        return null;
    }

    /**
     * Returns a shut device only for a HidPollingClient whose channel is a ShutSerialChannel. Any
     * other case gives null.
     */
    public XcpShutDevice getShutDevice(Client<?> client){
        if(client instanceof HidPollingClient){
                ChannelBase<?> channel = ((HidPollingClient) client).getChannel();
                if (channel instanceof ShutSerialChannel) {
                    return ((ShutSerialChannel) channel).getShutDevice();
                }
            }
            return null;
    }

    /**
     * A handler is returned only for these pairs: HID client with HID handler, serial client with
     * either Q-protocol handler, and Modbus RTU client with Modbus handler. Any other pair, or
     * null, gives null.
     */
    public BasePollingHandler getPollingHandler(Client<?> client){
        if (client instanceof HidPollingClient) {
            BasePollingHandler pollingHandler = ((HidPollingClient) client).getBasePollingHandler();
            if (pollingHandler instanceof HidPollingHandler) {
                return (HidPollingHandler) pollingHandler;
            }

        } else if (client instanceof SerialPollingClient) {
            BasePollingHandler pollingHandler = ((SerialPollingClient) client).getBasePollingHandler();
            if (pollingHandler instanceof QProtocolSerialPollingHandler || pollingHandler instanceof QProtocolUsbSerialPollingHandler) {
                return pollingHandler;
            }
        } else if (client instanceof ModbusRtuPollingClient) {
            BasePollingHandler pollingHandler = ((ModbusRtuPollingClient) client).getBasePollingHandler();
            if (pollingHandler instanceof ModbusRtuPollingHandler) {
                return (ModbusRtuPollingHandler) pollingHandler;
            }
        }
        return null;
    }
}
