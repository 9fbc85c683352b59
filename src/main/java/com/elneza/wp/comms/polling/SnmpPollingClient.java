/*
 * Keeps one process-wide SNMP polling client that tracks each device in three concurrent maps
 * keyed by device id: its channel, its live DeviceData and its SnmpParameters (credential plus
 * target). A single polling thread runs in performCall and hands all three maps, plus the current
 * interval and timeout, to SnmpPollingHandler once per cycle, so devices added or removed between
 * cycles are picked up on the next pass. addDevice must run before a device can be polled, and it
 * lazily creates the shared trap receiver. The same maps serve SET commands, whose outcome is
 * published as a Spring event and logged.
 */
package com.elneza.wp.comms.polling;

import cn.hutool.core.map.MapUtil;
import cn.hutool.core.thread.ThreadUtil;
import cn.hutool.extra.spring.SpringUtil;

import com.elneza.wp.comms.spec.snmp.constant.SnmpConst;
import com.elneza.wp.bean.entity.AssetDeviceDao;
import com.elneza.wp.bean.entity.ControlCmdLogDao;
import com.elneza.wp.bean.entity.DeviceCredentialDao;
import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.bean.po.sysconfig.MonitoringSetting;
import com.elneza.wp.common.core.constant.ups.ConnectionType;
import com.elneza.wp.common.core.utils.JsonUtils;
import com.elneza.wp.comms.Physical;
import com.elneza.wp.comms.channel.SnmpChannel;
import com.elneza.wp.comms.channel.SnmpConfig;
import com.elneza.wp.comms.client.Client;
import com.elneza.wp.comms.data.DataBuffer;
import com.elneza.wp.comms.polling.config.SnmpPollingConfig;
import com.elneza.wp.comms.polling.handler.SnmpPollingHandler;
import com.elneza.wp.comms.spec.snmp.model.SnmpCredential;
import com.elneza.wp.comms.spec.snmp.model.SnmpParameters;
import com.elneza.wp.comms.spec.snmp.response.SnmpTrapReceiver;
import com.elneza.wp.comms.spec.snmp.util.SnmpSetCommandUtils;
import com.elneza.wp.comms.spec.snmp.util.SnmpUtils;

import java.io.IOException;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.ObjectUtils;
import org.snmp4j.PDU;
import org.snmp4j.Target;
import org.snmp4j.event.ResponseEvent;

@Slf4j
public class SnmpPollingClient extends Client<SnmpPollingConfig> implements Physical {

    // snmp channel and config
    private Map<String, SnmpChannel> snmpChannelMap = new ConcurrentHashMap<>();
    //deviceId -> DeviceData
    private Map<String, DeviceData> deviceDataMap = new ConcurrentHashMap<>();
    //deviceId -> SnmpParameters
    private Map<String, SnmpParameters> snmpParametersMap = new ConcurrentHashMap<>();
    // SnmpTrapReceiver
    private SnmpTrapReceiver snmpTrapReceiver;

    /**
     * Static lock that guards lazy creation of the trap receiver, so two concurrent addDevice
     * calls cannot each build one.
     */
    private static Object syncObj = new Object();
    private static SnmpPollingClient instance = new SnmpPollingClient();

    // private constructor
    private SnmpPollingClient() {
        // The timeout of 15000 matches the fallback that addDevice and updateSnmpCredential use
        // when the monitoring setting has no SNMP timeout.
        super(new SnmpPollingConfig(5,SnmpConst.SNMP_TIMEOUT));
    }

    public static SnmpPollingClient getInstance() {
        return instance;
    }

    @Override
    protected void performStartup() throws ClientExecutionException {

    }

    @Override
    protected void performCall() throws ClientExecutionException {
        //must use synchronized to keep thread state consistent
        synchronized (this) {
            // Only a STARTUP state is promoted, so a shutdown requested before the thread starts
            // leaves the state alone and the loop never runs.
            if (threadState == ThreadState.STARTUP) {
                threadState = ThreadState.RUNNING;
            }
        }
        log.info("SNMP polling performCall start {}", threadState);
        // The interval and timeout are read from config on every pass, so values changed through
        // updatePollingIntervalAndTimeout take effect on the next cycle.
        while(threadState == ThreadState.RUNNING) {
            try {
                SnmpPollingHandler.getInstance().sendOneCycleCommands(snmpChannelMap, deviceDataMap, snmpParametersMap,
                         config.getPollingInterval(), config.getSnmpTimeout());
            } catch(Exception e) {
                // Errors are logged and swallowed so that one failing cycle does not end the
                // polling thread.
                log.error("Snmp sendOneCycleCommands error.", e);
            }
            // This is checked after the cycle as well as in the loop condition, so a shutdown
            // raised during a long cycle exits without the one-second sleep.
            if(threadState == ThreadState.SHUTDOWN) {
                log.info("SNMP polling performCall end for SHUTDOWN state");
                break;
            }
            ThreadUtil.safeSleep(1000);
        }
        log.info("SNMP polling thread shutdown");
        performShutdown();
        // The thread always ends in IDLE, whether the loop left through the break or because the
        // state changed.
        threadState = ThreadState.IDLE;
    }

    @Override
    protected void performShutdown() {

    }

    /**
     * A null argument leaves that setting unchanged. The config is shared by all devices, so the
     * last caller's values win.
     */
    public void updatePollingIntervalAndTimeout(Integer pollingInterval, Integer snmpTimeout) {
        // update polling interval
        if(Objects.nonNull(pollingInterval)) {
            config.setPollingInterval(pollingInterval);
        }
        // update snmp timeout
        if(Objects.nonNull(snmpTimeout)) {
            config.setSnmpTimeout(snmpTimeout);
        }
    }

    public void addDevice(AssetDeviceDao assetDeviceDao, DeviceCredentialDao credentialDao, MonitoringSetting monitoringSetting) {
        // This changes the global polling settings, so adding any device re-applies the current
        // monitoring settings to every device.
        updatePollingIntervalAndTimeout(monitoringSetting.getSnmpPollingInterval(), monitoringSetting.getSnmpTimeout());
        // init channel snmpChannelMap
        SnmpConfig snmpConfig = new SnmpConfig(credentialDao);
        SnmpChannel snmpChannel = new SnmpChannel(snmpConfig);
        try {
            // A failed connect is only logged, and the channel is still registered below so the
            // device stays in the map.
            snmpChannel.connect();
        } catch (Exception e) {
            log.error("{} snmpChannel performConnect error ", assetDeviceDao.getAlias());
        }
        SnmpChannel previousChannel = snmpChannelMap.put(assetDeviceDao.getId(), snmpChannel);
        if (Objects.nonNull(previousChannel) && previousChannel != snmpChannel) {
            try {
                previousChannel.disconnect();
            } catch (Exception e) {
                // do nothing
            }
        }
        // put init DeviceData in DataBuffer
        String deviceId = assetDeviceDao.getId();
        // An existing DeviceData in the shared buffer is reused, so a device that is added again
        // keeps the data it already holds.
        DeviceData deviceData = DataBuffer.getDeviceDataById(deviceId);
        if (deviceData == null) {
            deviceData = new DeviceData(assetDeviceDao);
            DataBuffer.setDeviceData(deviceData);
        }
        deviceDataMap.put(deviceId, deviceData);

        // put DeviceId - SnmpParameters into snmpParametersMap
        SnmpParameters snmpParameters = new SnmpParameters();
        SnmpCredential snmpCredential = new SnmpCredential(credentialDao);
        int snmpTimeout = Objects.isNull(monitoringSetting.getSnmpTimeout()) ? SnmpConst.SNMP_TIMEOUT
            : monitoringSetting.getSnmpTimeout().intValue();
        Target target = SnmpUtils.createTarget(assetDeviceDao.getIp(), assetDeviceDao.getPort(),
                new SnmpCredential(credentialDao), 0, snmpTimeout);
        snmpParameters.setSnmpCredential(snmpCredential);
        snmpParameters.setTarget(target);
        snmpParametersMap.put(assetDeviceDao.getId(), snmpParameters);

        // add snmpTrap device credential
        synchronized (SnmpPollingClient.syncObj) {
            if (snmpTrapReceiver == null) {
                // The trap port is taken from the first device's settings only, and later calls
                // reuse this receiver with whatever port it was bound to.
                snmpTrapReceiver = new SnmpTrapReceiver(monitoringSetting.getSnmpTrapPort());
            }

        }
        // Every added device registers its credential with the single shared trap receiver.
        this.snmpTrapReceiver.addSnmpV3User(snmpCredential);
    }

    public void removeDevice(AssetDeviceDao assetDeviceDao) {
        deviceDataMap.remove(assetDeviceDao.getId());
        // If the device has no SnmpParameters, it is dropped from deviceDataMap and the rest of
        // the cleanup is skipped.
        removeDeviceFromPollingThread(assetDeviceDao.getId());
    }

    private void removeDeviceFromPollingThread(String deviceId) {
        SnmpParameters snmpParameters = snmpParametersMap.get(deviceId);
        if(snmpParameters == null) {
            // An unknown or already removed device returns here, so a repeated removal does
            // nothing.
            return;
        }
        SnmpCredential snmpCredential = snmpParameters.getSnmpCredential();
        this.snmpTrapReceiver.removeSnmpV3User(snmpCredential);
        SnmpChannel channel = snmpChannelMap.remove(deviceId);
        snmpParametersMap.remove(deviceId);
        if (Objects.nonNull(channel)) {
            try {
                // Disconnect errors are ignored because the channel has already been removed from
                // the maps.
                channel.disconnect();
            } catch (Exception e) {
                // do nothing
            }
        }
    }

    public SnmpChannel getChannel(String deviceId) {
        if(ObjectUtils.isEmpty(snmpChannelMap)){
            // Returns null both when no device is registered and when the id is unknown.
            return null;
        }
        return snmpChannelMap.get(deviceId);
    }

    public DeviceData getDeviceDataByIp(String ip){
        // Linear scan that returns the first device whose IP matches, or null when none does.
        for(DeviceData deviceData : deviceDataMap.values()){
            if(deviceData.getAssetDeviceDao().getIp().equals(ip)){
                return deviceData;
            }
        }
        return null;
    }

    public SnmpParameters getSnmpParameters(String deviceId) {
        return snmpParametersMap.get(deviceId);
    }

    public void updateSnmpCredential(String deviceId, DeviceCredentialDao credentialDao, MonitoringSetting monitoringSetting) {
        DeviceData deviceData = deviceDataMap.get(deviceId);
        if (Objects.isNull(deviceData)) {
            // Unknown devices are ignored silently, so this cannot add a device.
            return;
        }
        // update channel credential
        SnmpChannel snmpChannel = snmpChannelMap.get(deviceId);
        if (Objects.nonNull(snmpChannel)) {
            try {
                snmpChannel.updateCredential(credentialDao);
            } catch (Exception e) {
                // A failed channel update is only logged, and the stored credential and target are
                // still replaced below.
                log.error("{} snmpChannel updateCredential error ", deviceId);
            }
        }
        SnmpParameters snmpParameters = snmpParametersMap.get(deviceId);
        SnmpCredential snmpCredential = new SnmpCredential(credentialDao);
        int snmpTimeout = Objects.isNull(monitoringSetting.getSnmpTimeout()) ? SnmpConst.SNMP_TIMEOUT
            : monitoringSetting.getSnmpTimeout().intValue();
        // The existing target's address is reused, so only the credential and timeout change and
        // the IP and port stay the same.
        Target target = SnmpUtils.createTarget(snmpParameters.getTarget().getAddress(), snmpCredential,
            0, snmpTimeout);
        SnmpCredential oldCredential = snmpParameters.getSnmpCredential();
        snmpParameters.setSnmpCredential(snmpCredential);
        snmpParameters.setTarget(target);

        // update snmpTrap device credential
        this.snmpTrapReceiver.removeSnmpV3User(oldCredential);
        this.snmpTrapReceiver.addSnmpV3User(snmpCredential);
    }

    /**
     * Reports on deviceDataMap, which removeDevice clears first.
     */
    public boolean hasDevice() {
        return MapUtil.isNotEmpty(deviceDataMap);
    }

    public void updateTrapPort(int newPort, int oldPort) {
        if (this.snmpTrapReceiver == null) {
            return;
        }
        try {
            // The receiver is rebound using the parameters of all devices currently registered.
            this.snmpTrapReceiver.rebindTrapPort(newPort, this.snmpParametersMap.values());
        } catch (Exception e) {
            // fall back to the previous port before rethrowing
            try {
                this.snmpTrapReceiver.rebindTrapPort(oldPort, this.snmpParametersMap.values());
            } catch (Exception ex) {
                //do nothing
            }
            // The original error is rethrown after the fallback, and a failure during the fallback
            // itself is discarded.
            throw e;
        }
    }

    public Boolean isTrapPortInUse() {
        if (this.snmpTrapReceiver == null) {
            // With no device ever added there is no receiver, so the port counts as not in use.
            return false;
        }
        return this.snmpTrapReceiver.isTrapPortInUsed();
    }

    public ResponseEvent sendSetCommand(Map<String, String> setValueMap, String deviceId) throws IOException {
        SnmpParameters snmpParameters = this.snmpParametersMap.get(deviceId);
        SnmpChannel channel = this.snmpChannelMap.get(deviceId);
        if (ObjectUtils.anyNull(snmpParameters, channel)) {
            // Returns null without sending or logging when the device has no parameters or no
            // channel.
            return null;
        }
        PDU pdu = SnmpSetCommandUtils.convertSetParametersToPdu(setValueMap, snmpParameters);
        // An IOException from set propagates here, before the log entry below is built, so such
        // failures are neither published nor logged.
        ResponseEvent responseEvent = channel.set(pdu, snmpParameters.getTarget());
        if (responseEvent != null && responseEvent.getResponse() != null
            && responseEvent.getResponse().getErrorStatus() == PDU.noError) {
            // success
            // make next read immediately
            snmpParameters.setLastQueryTime(0L);
        }
        // Records the actual OIDs and encoded values sent as "oid=value;" pairs, one per variable
        // binding.
        StringBuffer parameterBuf = new StringBuffer();
        pdu.getVariableBindings().forEach(v-> {
            parameterBuf.append(v.getOid().toString());
            parameterBuf.append("=");
            parameterBuf.append((v.getVariable().toString()));
            parameterBuf.append(";");
        });
        StringBuffer commandBuf = new StringBuffer();
        // Records the caller's request as given, for example a map holding key "a" with value "1"
        // gives "a=1;".
        setValueMap.forEach((k,v)-> {
            commandBuf.append(k);
            commandBuf.append("=");
            commandBuf.append((v));
            commandBuf.append(";");
        });
        ControlCmdLogDao controlCmdLogDao = new ControlCmdLogDao();
        controlCmdLogDao.setDeviceId(deviceId);
        controlCmdLogDao.setConnectType(ConnectionType.snmp.getId());
        controlCmdLogDao.setCommandName(commandBuf.toString());
        controlCmdLogDao.setParameter(parameterBuf.toString());
        // The response is stored as "statusText (status,index)", or as the literal text "null"
        // when no response came back, such as after a timeout.
        controlCmdLogDao.setResponse((responseEvent != null && responseEvent.getResponse() != null) ?
            (responseEvent.getResponse().getErrorStatusText() + " (" + responseEvent.getResponse().getErrorStatus()
            + "," + responseEvent.getResponse().getErrorIndex() + ")") : "null");
        // The log entry is published as an application event rather than written here.
        SpringUtil.getApplicationContext().publishEvent(controlCmdLogDao);
        log.info("send command: {}", JsonUtils.objectToJsonString(controlCmdLogDao));
        return responseEvent;
    }

}
