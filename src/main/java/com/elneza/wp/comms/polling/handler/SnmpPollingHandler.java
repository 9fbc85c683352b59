/*
 * Polls SNMP devices on a fixed interval and turns their replies into device data, alarms and
 * table rows. sendOneCycleCommands is called once per cycle. It decides which devices are due and
 * hands each due device to the shared executor, where sendOneDevice does the work. For a device
 * that is not connected, sendOneDevice first sends a sysObjectID handshake. It then queries the
 * scalar OIDs, then the tables, and finally reports the poll as completed. Each device's
 * SnmpParameters is shared across cycles: it holds the throttle time, the in-progress flag and the
 * cached OID lists, and each step fills or clears these for the next cycle. Alarm-table walks run
 * apart from this, triggered by SnmpAlarnEntryWalkEvent.
 */
package com.elneza.wp.comms.polling.handler;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.map.MapUtil;
import cn.hutool.extra.spring.SpringUtil;

import com.elneza.wp.bean.entity.AssetDeviceDao;
import com.elneza.wp.bean.entity.DeviceCredentialDao;
import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.common.core.constant.ups.DeviceType;
import com.elneza.wp.common.core.utils.CollectionUtils;
import com.elneza.wp.common.core.utils.JsonUtils;
import com.elneza.wp.common.core.utils.StrUtils;
import com.elneza.wp.common.core.utils.StreamUtils;
import com.elneza.wp.comms.Comms;
import com.elneza.wp.comms.channel.SnmpChannel;
import com.elneza.wp.comms.message.event.SnmpAlarnEntryWalkEvent;
import com.elneza.wp.comms.polling.SnmpPollingClient;
import com.elneza.wp.comms.spec.snmp.constant.SnmpWalkFreqType;
import com.elneza.wp.comms.spec.snmp.model.NodeItem;
import com.elneza.wp.comms.spec.snmp.model.SnmpCredential;
import com.elneza.wp.comms.spec.snmp.model.SnmpParameters;
import com.elneza.wp.comms.spec.snmp.model.TableEntry;
import com.elneza.wp.comms.spec.snmp.response.SnmpResponseParser;
import com.elneza.wp.comms.spec.snmp.util.SnmpSendUtils;
import com.elneza.wp.comms.spec.snmp.util.SnmpUtils;
import com.elneza.wp.comms.util.DataUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import lombok.extern.slf4j.Slf4j;

import org.snmp4j.PDU;
import org.snmp4j.ScopedPDU;
import org.snmp4j.Target;
import org.snmp4j.UserTarget;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.SnmpConstants;
import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

@Component
@Slf4j
public class SnmpPollingHandler {

    /**
     * Looks the bean up in the Spring context, so it can only be used after the context has
     * started.
     */
    public static SnmpPollingHandler getInstance() {
        return SpringUtil.getBean(SnmpPollingHandler.class);
    }

    /**
     * Runs every cycle and returns without waiting for the devices. Devices with no entry in
     * snmpParametersMap are skipped. pollingInterval is in seconds and snmpTimeout is in
     * milliseconds.
     */
    public void sendOneCycleCommands(Map<String, SnmpChannel> snmpChannelMap
            , Map<String, DeviceData> deviceDataMap, Map<String, SnmpParameters> snmpParametersMap, int pollingInterval, int snmpTimeout) {
        // Converts seconds to milliseconds, for example 30 becomes 30000.
        long intervalMs = pollingInterval * 1000L;
        for (DeviceData deviceData : deviceDataMap.values()) {
            AssetDeviceDao deviceDao = deviceData.getAssetDeviceDao();
            SnmpParameters snmpParameters = snmpParametersMap.get(deviceDao.getId());
            if (snmpParameters == null) {
                continue;
            }
            Target target = snmpParameters.getTarget();
            // Copies the configured timeout onto the cached target, so a settings change takes
            // effect without rebuilding the parameters.
            if (target.getTimeout() != snmpTimeout){
                log.info("设备({}) snmpTimeout 已同步更新。原: {}ms, 新: {}ms",deviceDao.getAlias(), target.getTimeout(), snmpTimeout);
                target.setTimeout(snmpTimeout);
            }
            // Throttles each device to one poll per interval. The time is stamped before the
            // in-progress check, so a device that is still busy loses this slot.
            if (snmpParameters.getLastQueryTime() != null) {
                if ((System.currentTimeMillis() - snmpParameters.getLastQueryTime()) < intervalMs) {
                    continue;
                }
                //更新lastQueryTime
                snmpParameters.setLastQueryTime(System.currentTimeMillis());
            }else {
                //增加随机值，以避免所有设备在同一时刻一起轮询
                long time = (long) (intervalMs * ThreadLocalRandom.current().nextDouble());
                // On the first sight of a device it is polled at once, but its timestamp is moved
                // back by a random part of the interval. With 30000 ms and a random value of 0.4,
                // the stamp is now minus 12000, so the next poll comes 18000 ms later. This
                // spreads the devices apart.
                snmpParameters.setLastQueryTime(System.currentTimeMillis() - time);
            }
            // Skips a device whose previous task is still running, so that no two polls of one
            // device overlap.
            if (snmpParameters.isInQuerying()) {
                continue;
            }
            // 轮询放入线程池，避免单个设备的轮询阻塞后面的设备
            snmpParameters.setInQuerying(true);
            Comms.getInstance().sharedExecutor().execute(() -> {
                // The flag is set before the task is queued and cleared after the catch, so an
                // Exception in sendOneDevice still releases the device.
                try {
                    SnmpChannel channel = snmpChannelMap.get(deviceDao.getId());
                    sendOneDevice(channel, deviceData, snmpParameters);
                } catch (Exception e) {
                    log.error("{} sendOneCycleCommands error.", deviceData.getAssetDeviceDao().getAlias(), e);
                }
                snmpParameters.setInQuerying(false);
            });
        }
    }

    /**
     * Polls a single device. If the handshake or the query fails, it returns early, so the table
     * query and the completion call only happen after a reply that parses.
     */
    private void sendOneDevice(SnmpChannel channel, DeviceData deviceData, SnmpParameters snmpParameters) {
        SnmpCredential snmpCredential = snmpParameters.getSnmpCredential();

        if (!deviceData.isConnected()) {
            // 尝试连接到 SNMP Agent 设备
            if (!channel.isOpened()) {
                try {
                    // A connect failure ends the poll without adding to the lost count.
                    channel.connect();
                } catch (Exception e) {
                    log.debug("{} connect error ", deviceData.getAssetDeviceDao().getAlias());
                    return;
                }
            }
            // 获取用于连接的 PDU（协议数据单元）
            PDU pdu = SnmpSendUtils.getSysOidPdu(snmpCredential.getVersion());
            try {
                ResponseEvent respEvent = channel.sendSync(pdu, snmpParameters.getTarget());
                // A handshake reply that does not parse adds to the communication-lost count and
                // ends this poll. The next cycle tries again.
                if (!SnmpResponseParser.parseSysOidResponse(respEvent, deviceData, snmpParameters)) {
                    EventHandler.addLostCountAndCheckCommunicationLost(deviceData, 10);
                    // 对于 V3 协议，如果首次连接失败并且返回了 contextEngineID，需要保存该 ID
                    if (snmpCredential.getVersion() == SnmpConstants.version3 && snmpCredential.getEngineId() == null) {
                        if (respEvent != null && respEvent.getRequest() != null) {
                            ScopedPDU request = (ScopedPDU) respEvent.getRequest();
                            if (request.getContextEngineID() != null) {
                                DeviceCredentialDao credentialDao = channel.getCredential();
                                credentialDao.setEngineId(request.getContextEngineID().toHexString());

                                snmpCredential.setEngineId(request.getContextEngineID());
                                channel.updateCredential(credentialDao);
                                ((UserTarget) snmpParameters.getTarget()).setAuthoritativeEngineID(request.getContextEngineID().toByteArray());
                                DeviceCredentialDao credentialSave = new DeviceCredentialDao();
                                BeanUtil.copyProperties(credentialDao, credentialSave);
                                //保存
                                SpringUtil.publishEvent(credentialSave);
                            }
                        }
                    }
                    return;
                }
                // Only a parsed handshake restores communication. After that, the cached lists are
                // emptied so that they are rebuilt for this device.
                EventHandler.communicationRestore(deviceData);

                //connect成功时，也代表设备有响应了，如果值仍有前次walk的值，需删除，以免沿用
                snmpParameters.getQueryOidList().clear();
                snmpParameters.getTableQueryOidList().clear();
            } catch (Exception e) {
                // If the handshake throws, the channel is reopened for the next cycle, and this
                // one counts as lost and ends here.
                channel.reOpen();
                log.debug("{} send connection pdu error.", deviceData.getAssetDeviceDao().getAlias(), e);
                EventHandler.addLostCountAndCheckCommunicationLost(deviceData, 10);
                return;
            }
        }

        try {
            // SNMPv1 builds its query list by walking the device. Other versions take the list
            // defined by the protocol, and fill it lazily when it is empty.
            if (snmpCredential.getVersion() == SnmpConstants.version1) {
                if (!sendSnmpV1Query(channel, deviceData, snmpParameters)){
                    return;
                }
            } else {
                if (snmpParameters.getQueryOidList().isEmpty()) {
                    snmpParameters.setQueryOidList(SnmpSendUtils.getQueryOidList(snmpParameters.getSnmpProtocol()));
                }
                PDU pdu = SnmpSendUtils.getPdu(snmpCredential.getVersion(), snmpParameters.getQueryOidList());
                ResponseEvent respEvent = channel.sendSync(pdu, snmpParameters.getTarget());
                // If the response does not parse, the table query and the completion call are
                // skipped.
                if (!SnmpResponseParser.parseQueryResponse(respEvent, deviceData, snmpParameters)){
                    return;
                }
            }
            queryTableEntry(channel,deviceData,snmpParameters);
            DataHandler.onOnePollingCompleted(deviceData);
        } catch (Exception e) {
            log.debug("{} send query pdu error.", deviceData.getAssetDeviceDao().getAlias(), e);
        }
    }

    /**
     * Walks the device when no query list exists yet and returns true whatever the walk found.
     * Otherwise it sends one GET with the cached OIDs and returns whether the reply parsed.
     */
    private boolean sendSnmpV1Query(SnmpChannel channel, DeviceData deviceData, SnmpParameters snmpParameters) {
        if (snmpParameters.getQueryOidList().isEmpty()) {
            // first walk oid
            doWalkRootOid(channel, deviceData, snmpParameters);
            return true;
        }
        PDU pdu = SnmpSendUtils.getPdu(snmpParameters.getSnmpCredential().getVersion(), snmpParameters.getQueryOidList());
        ResponseEvent respEvent = channel.sendSync(pdu, snmpParameters.getTarget());
        return SnmpResponseParser.parseQueryResponse(respEvent, deviceData, snmpParameters);
    }

    /**
     * Works out which protocol OIDs the device answers, caches them as the v1 query list when the
     * result is good enough, and always parses the walked values.
     */
    private void doWalkRootOid(SnmpChannel channel, DeviceData deviceData, SnmpParameters snmpParameters) {
        Map<String, String> response = new HashMap<>();
        // PDU-type devices are walked once for each system table entry, and the results are
        // merged; when no such entries are defined, nothing is walked. Every other device type is
        // walked once from the root OID.
        if (deviceData.getAssetDeviceDao().getDeviceType().intValue() == DeviceType.PDU.getId()) {
            List<TableEntry> sysWalkEntryOidList = snmpParameters.getSnmpProtocol().getSysWalkEntryOidList();
            if (CollectionUtils.isEmpty(sysWalkEntryOidList)) {
                return;
            }
            for (TableEntry tableEntry : sysWalkEntryOidList) {
                Map<String, String> resp = channel.doWalk(SnmpUtils.getWalkRootOid(tableEntry.getOid()), snmpParameters.getTarget());
                if (MapUtil.isNotEmpty(resp)) {
                    response.putAll(resp);
                }
            }
        } else {
            response = channel.doWalk(SnmpUtils.getWalkRootOid(snmpParameters.getRootOid()), snmpParameters.getTarget());
            log.debug("{} walk szie= {}  result:{}", deviceData.getAssetDeviceDao().getAlias(), response.size(), JsonUtils.objectToJsonString(response));
        }

        // An empty walk counts toward communication loss and returns before any parsing.
        if (MapUtil.isEmpty(response)) {
            EventHandler.addLostCountAndCheckCommunicationLost(deviceData, 10);
            return;
        } else {
            List<String> queryOidList = new ArrayList<>();
            // Keeps only the protocol node OIDs that appear in the walk, in the order of the node
            // list.
            for (NodeItem nodeItem : snmpParameters.getSnmpProtocol().getNodeList()) {
                if (response.get(nodeItem.getOid()) != null) {
                    queryOidList.add(nodeItem.getOid());
                }
            }
            List<NodeItem> nodeItemList = snmpParameters.getSnmpProtocol().getNodeList();
            List<NodeItem> mustSupportNodeList = StreamUtils.filter(nodeItemList, NodeItem::isMustSupport);
            boolean missMustSupportOid = false;
            if (CollectionUtils.isNotEmpty(mustSupportNodeList)) {
                for (NodeItem nodeItem : mustSupportNodeList) {
                    // A required node counts as present if either its OID or its OID without the
                    // first character is in the list.
                    if (!queryOidList.contains(nodeItem.getOid()) && !queryOidList.contains(nodeItem.getOid().substring(1))) {
                        missMustSupportOid = true;
                        break;
                    }
                }
            }
            //OID数量足够且不缺少必需节点时，才作为后续的查询列表
            if (queryOidList.size() >= 10 && !missMustSupportOid) {
                snmpParameters.setQueryOidList(queryOidList);
                log.debug("{} setQueryOidList size={} {}", deviceData.getAssetDeviceDao().getAlias(), queryOidList.size(), JsonUtils.objectToJsonString(queryOidList));
            }
        }
        SnmpResponseParser.parseWalkResponse(response, deviceData, snmpParameters);
    }


    /**
     * Runs on Spring's async executor when the event is published. Nothing happens unless both the
     * trap entry OID and the trap description OID are set and the polling client has a channel for
     * the device. The trap entry OID is walked as it is, and any exception is logged without being
     * rethrown.
     */
    @Async
    @EventListener
    public void doWalkAlarmEntry(SnmpAlarnEntryWalkEvent snmpAlarnEntryWalkEvent) {
        SnmpParameters snmpParameters = snmpAlarnEntryWalkEvent.getSnmpParameters();
        DeviceData deviceData = snmpAlarnEntryWalkEvent.getDeviceData();
        if (StrUtils.isEmpty(snmpParameters.getSnmpProtocol().getTrapEntryOid())
                || StrUtils.isEmpty(snmpParameters.getSnmpProtocol().getTrapDescrOid())) {
            return;
        }
        SnmpChannel channel = SnmpPollingClient.getInstance().getChannel(deviceData.getAssetDeviceDao().getId());
        if (channel == null) {
            return;
        }
        try {
            Map<String, String> response = channel.doWalk(snmpParameters.getSnmpProtocol().getTrapEntryOid(), snmpParameters.getTarget());
            SnmpResponseParser.parseWalkAlarmEntryResponse(response, deviceData, snmpParameters);
        } catch (Exception e) {
            log.error("Alarms walk error.", e);
        }
    }

    /**
     * Each table gets its own GET. The cached row OIDs are rebuilt when the cache is empty or when
     * the table's walk type is everyCycle. An empty result is still stored, so it is rebuilt on
     * the next cycle. A failure on one table is logged and the rest continue.
     */
    private void queryTableEntry(SnmpChannel channel, DeviceData deviceData, SnmpParameters snmpParameters) {
        List<TableEntry> tableEntryList = snmpParameters.getSnmpProtocol().getTableEntryOidList();
        if (CollectionUtils.isNotEmpty(tableEntryList)) {
            for (TableEntry tableEntry : tableEntryList) {
                Map<String, List<String>> tableQueryOidList = snmpParameters.getTableQueryOidList();

                List<String> tableQueryList = tableQueryOidList.get(tableEntry.getName());
                //首次尝试轮询该表
                //每周期轮询
                if (CollectionUtils.isEmpty(tableQueryList)
                        || (SnmpWalkFreqType.everyCycle.name().equals(tableEntry.getWalk())
                )) {
                    tableQueryList = getTableQueryList(channel, tableEntry, snmpParameters,deviceData);
                    tableQueryOidList.put(tableEntry.getName(), tableQueryList);
                }

                if (CollectionUtils.isNotEmpty(tableQueryList)) {
                    try {
                        PDU pdu = SnmpSendUtils.getPdu(snmpParameters.getSnmpCredential().getVersion(), tableQueryList);
                        ResponseEvent respEvent = channel.sendSync(pdu, snmpParameters.getTarget());
                        SnmpResponseParser.parseTableEntryResponse(respEvent, deviceData, snmpParameters);
                    } catch (Exception e) {
                        log.error("queryTableEntry error:{}", e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * A table with a fixed size greater than 0 skips the walk. Otherwise the first column (OID
     * plus ".1") is walked, and the number of values returned is taken as the row count.
     */
    private List<String> getTableQueryList(SnmpChannel channel, TableEntry tableEntry, SnmpParameters snmpParameters, DeviceData deviceData) {
        List<NodeItem> tableEntryNodeList = snmpParameters.getSnmpProtocol().getTableEntryNodeList();
        if (tableEntry.getSize()>0){
            return getTableQueryList(tableEntry.getOid(),tableEntry.getSize(),tableEntryNodeList);
        }


        Map<String, String> response = channel.doWalk(tableEntry.getOid()+".1", snmpParameters.getTarget());

        //如果walk不到，且未对过去的值做处理，那么过去的值会一直存在
        List<Map<String, String>> entryValueList = DataUtils.getObjectFromMap(tableEntry.getName(), deviceData.getTables());
        List<Map<String, String>> entrySettingList = DataUtils.getObjectFromMap(tableEntry.getName(), deviceData.getTableSettings());
        // The stored values and settings are shrunk to the new row count by removing from the end,
        // and cleared when the walk is empty, so that rows which no longer exist are not kept. For
        // example, 5 stored rows and a 3-value walk remove the last 2. Lists that are shorter are
        // never grown.
        if (MapUtil.isEmpty(response)) {
            if (CollectionUtils.isNotEmpty(entryValueList))
                entryValueList.clear();
            if (CollectionUtils.isNotEmpty(entrySettingList))
                entrySettingList.clear();
        } else {
            int sizeToRemoved = 0;
            if (CollectionUtils.isNotEmpty(entryValueList)) {
                sizeToRemoved = entryValueList.size() - response.size();
                while (sizeToRemoved > 0) {
                    entryValueList.removeLast();
                    sizeToRemoved--;
                }
            }
            if (CollectionUtils.isNotEmpty(entrySettingList)) {
                sizeToRemoved = entrySettingList.size() - response.size();
                while (sizeToRemoved > 0) {
                    entrySettingList.removeLast();
                    sizeToRemoved--;
                }
            }
        }

        if (MapUtil.isEmpty(response)) {
            return new ArrayList<>();
        }else   {
            return getTableQueryList(tableEntry.getOid(), response.size(), tableEntryNodeList);
        }
    }

    /**
     * Builds row OIDs column by column for the nodes whose OID starts with the entry OID. Row
     * suffixes run from 0 to size-1. For a node "E.2" with size 3, this gives E.2.0, E.2.1 and
     * E.2.2.
     */
    private List<String> getTableQueryList(String entryOid, int size, List<NodeItem> tableEntryNodeList) {
        List<String> queryList = new ArrayList<>();
        List<NodeItem> entryNodeList = StreamUtils.filter(tableEntryNodeList, n -> n.getOid().startsWith(entryOid));
        if (CollectionUtils.isEmpty(entryNodeList)) {
            return queryList;
        }
        for (NodeItem nodeItem : entryNodeList) {
            for (int i = 0; i < size; i++) {
                queryList.add(nodeItem.getOid() + "." + i);
            }
        }
        return queryList;
    }

}
