/*
 * A single shared instance polls every Modbus TCP device. addDevice opens a connection and fills
 * four maps keyed by device id: connection, buffered data, protocol and per-device parameters.
 * Once per cycle the loop hands all four maps and the polling interval to the handler, then pauses
 * one second. removeDevice clears the entries and closes the connection. Setting commands and
 * accelerated polling are stored in the device's parameters for the handler to act on.
 */
package com.elneza.wp.comms.polling;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.thread.ThreadUtil;

import com.digitalpetri.modbus.master.ModbusTcpMaster;
import com.digitalpetri.modbus.master.ModbusTcpMasterConfig;
import com.elneza.wp.bean.entity.AssetDeviceDao;
import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.bean.po.sysconfig.MonitoringSetting;
import com.elneza.wp.comms.Physical;
import com.elneza.wp.comms.client.Client;
import com.elneza.wp.comms.data.DataBuffer;
import com.elneza.wp.comms.polling.config.ModbusTcpPollingConfig;
import com.elneza.wp.comms.polling.handler.ModbusTcpPollingHandler;
import com.elneza.wp.comms.spec.modbus.ModbusProtocol;
import com.elneza.wp.comms.spec.modbus.ModbusProtocolProvider;
import com.elneza.wp.comms.spec.modbus.command.ModbusCommand;
import com.elneza.wp.comms.spec.modbus.model.ModbusParameters;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class ModbusTcpPollingClient extends Client<ModbusTcpPollingConfig> implements Physical {

    /**
     * All four maps share the device id key; they are filled together in addDevice and emptied
     * together in removeDevice.
     */
    private Map<String, ModbusTcpMaster> modbusTcpMasterMap;
    private Map<String, DeviceData> deviceDataMap;
    private Map<String, ModbusProtocol> protocolMap;
    private Map<String, ModbusParameters> parametersMap;

    /**
     * Created eagerly; the constructor is private, so getInstance is the only way to reach it.
     */
    private static ModbusTcpPollingClient instance = new ModbusTcpPollingClient();

    {
        modbusTcpMasterMap = new ConcurrentHashMap<>();
        deviceDataMap = new ConcurrentHashMap<>();
        protocolMap = new ConcurrentHashMap<>();
        parametersMap = new ConcurrentHashMap<>();
    }

    private ModbusTcpPollingClient() {
        super(new ModbusTcpPollingConfig(5));
    }
    
    public static ModbusTcpPollingClient getInstance () {
        return instance;
    }

    /**
     * Connections are opened per device in addDevice, so there is nothing to start here.
     */
    @Override
    protected void performStartup() throws ClientExecutionException {

    }

    /** Endless loop of sending commands and receiving responses **/
    @Override
    protected void performCall() {
        synchronized (this) {
            if (threadState == ThreadState.STARTUP) {
                threadState = ThreadState.RUNNING;
            }
        }

        // Only RUNNING keeps this loop going, so any other state ends it after the current cycle;
        // there is no suspended state.
        while (threadState == ThreadState.RUNNING) {
            // Get commands, translate and send
            try {
                // The interval is read from config on each pass, so updatePollingInterval takes
                // effect on the next cycle.
                ModbusTcpPollingHandler.getInstance().sendOneCycleCommands(modbusTcpMasterMap, deviceDataMap, protocolMap, parametersMap,
                        config.getPollingInterval());
            } catch (Exception e) {
                e.printStackTrace();
                log.error(" sendOneCycleCommands error:" + e.getMessage());
            }

            // Shutdown if asked
            if (threadState == ThreadState.SHUTDOWN) {
                break;
            }
            // Suspend in idle in 1sec
            ThreadUtil.safeSleep(1000);
        }

        // Shutdown and return to idle
        performShutdown();
        threadState = ThreadState.IDLE;
    }

    /**
     * Connections are closed per device in removeDevice, not here.
     */
    @Override
    protected void performShutdown() {

    }

    /** Update polling interval **/
    public void updatePollingInterval(int pollingInterval) {
        config.setPollingInterval(pollingInterval);
    }

    /**
     * Add the new device.
     * 
     * @param assetDeviceDao
     * @param monitoringSetting 
     */
    public void addDevice(AssetDeviceDao assetDeviceDao, MonitoringSetting monitoringSetting) {
        
        // Each add overwrites the single shared interval, so the last added device's setting
        // applies to all devices.
        updatePollingInterval(monitoringSetting.getModbusTcpPollingInterval());
        
        String deviceId = assetDeviceDao.getId();

        ModbusTcpMasterConfig config = new ModbusTcpMasterConfig.Builder(assetDeviceDao.getIp()).setPort(assetDeviceDao.getPort()).build();
        ModbusTcpMaster master = new ModbusTcpMaster(config);
        master.connect();
        // Adding an id again replaces its connection; the old one is disconnected, and any error
        // from that is ignored.
        ModbusTcpMaster previous = modbusTcpMasterMap.put(deviceId, master);
        if (Objects.nonNull(previous) && previous != master) {
            try {
                previous.disconnect();
            } catch (Exception e) {

            }
        }

        ModbusProtocol protocol = ModbusProtocolProvider.getProtocol(assetDeviceDao.getProtocolId());
        protocolMap.put(deviceId, protocol);
        
        // The buffered object is reused when present, so polled values land in the same DeviceData
        // that other readers of DataBuffer hold.
        DeviceData deviceData = DataBuffer.getDeviceDataById(deviceId);
        if (deviceData == null) {
            deviceData = new DeviceData(assetDeviceDao);
            DataBuffer.setDeviceData(deviceData);
        }
        deviceDataMap.put(assetDeviceDao.getId(), deviceData);

        // Each add creates fresh parameters, so adding a device again drops its queued setting
        // commands and any acceleration.
        parametersMap.put(assetDeviceDao.getId(), new ModbusParameters());

    }

    /**
     * Remove the device.
     * 
     * @param assetDeviceDao
     */
    public void removeDevice(AssetDeviceDao assetDeviceDao) {
        String deviceId = assetDeviceDao.getId();
        // Remove device data
        deviceDataMap.remove(deviceId);

        // Remove the connection
        ModbusTcpMaster master = modbusTcpMasterMap.remove(deviceId);

        // Remove device protocol
        protocolMap.remove(deviceId);

        parametersMap.remove(deviceId);

        // The disconnect comes after removal from the maps. An unknown id leaves master null, so
        // nothing happens, and failures while closing are ignored.
        if (Objects.nonNull(master)) {
            try {
                master.disconnect();
            } catch (Exception e) {

            }
        }

    }
    
    /**
     * A linear scan returns the first match or null; if two devices share an IP, which one comes
     * back depends on map iteration order.
     */
    public DeviceData getDeviceDataByIp(String ip) {
        for (DeviceData deviceData : deviceDataMap.values()) {
            if (deviceData.getAssetDeviceDao().getIp().equals(ip)) {
                return deviceData;
            }
        }
        return null;
    }

    public boolean hasDevice() {
        // This counts connections, so any added device counts until it is removed.
        return modbusTcpMasterMap.size() == 0 ? false : true;
    }

    /**
     * Add additional commands for sending
     * 
     * @param commands
     *            Edittable device commands
     * @param deviceId
     */
    public void addSettingCommand(List<ModbusCommand> commands, String deviceId) {

        // An unknown id drops the commands without error.
        ModbusParameters parameters = parametersMap.get(deviceId);
        if (parameters == null) {
            return;
        }
        parameters.getSettingCommandQueue().addAll(commands);
    }

    public boolean isSettingCommandQueueEmpty(String deviceId) {
        // An unknown id reports an empty queue.
        ModbusParameters parameters = parametersMap.get(deviceId);
        if (parameters == null) {
            return true;
        }
        return CollectionUtil.isEmpty(parameters.getSettingCommandQueue());
    }

    // Set the accelaration time and interval of polling the device.
    
    public void setPollingAccelerate(String deviceId, int duration, int interval) {
        ModbusParameters parameters = parametersMap.get(deviceId);
        if (parameters == null) {
            return;
        }
        // Duration is in seconds and becomes an absolute end time in milliseconds; for example,
        // duration 30 at time T gives T + 30000. The interval is stored as given.
        parameters.setEndTimeOfAcceleratedPolling(System.currentTimeMillis() + duration * 1000);
        parameters.setAcceleratedInterval(interval);
    }

}
