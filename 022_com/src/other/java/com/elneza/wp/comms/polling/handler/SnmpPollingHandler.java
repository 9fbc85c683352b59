/*
 * Polls SNMP devices, each on its own period. pollDevices decides which devices are due and hands
 * each one to a shared executor. There, queryDevice first re-establishes contact if the device is
 * marked disconnected, then reads scalar values and table rows. The OID lists to read are cached
 * in each device's SnmpParameters and rebuilt when empty, after a reconnect, or for tables whose
 * walk setting is everyCycle. Responses are parsed by SnmpResponseHandler into DeviceData, and a
 * separately published event triggers an asynchronous walk of the alarm table.
 */
package com.elneza.wp.comms.polling.handler;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.map.MapUtil;
import cn.hutool.extra.spring.SpringUtil;

import com.elneza.wp.bean.entity.AssetDeviceDao;
import com.elneza.wp.bean.entity.DeviceCredentialDao;
import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.common.core.constant.ups.DeviceType;
import com.elneza.wp.common.core.utils.BeanCopyUtil2;
import com.elneza.wp.common.core.utils.CollectionUtils2;
import com.elneza.wp.common.core.utils.StringUtil;
import com.elneza.wp.comms.AsyncExecutorHolder;
import com.elneza.wp.comms.channel.SnmpChannel;
import com.elneza.wp.comms.event.snmp.SnmpAlarmEntryWalkEvent;
import com.elneza.wp.comms.polling.PollingChannelManager;
import com.elneza.wp.comms.spec.snmp.handler.SnmpResponseHandler;
import com.elneza.wp.comms.spec.snmp.constant.SnmpWalkFreqType;
import com.elneza.wp.comms.spec.snmp.util.SnmpOidUtil;
import com.elneza.wp.comms.spec.snmp.util.SnmpPduFactory;
import com.elneza.wp.comms.spec.snmp.model.NodeItem;
import com.elneza.wp.comms.spec.snmp.model.SnmpCredential;
import com.elneza.wp.comms.spec.snmp.model.SnmpParameters;
import com.elneza.wp.comms.spec.snmp.model.TableEntry;
import com.elneza.wp.comms.util.TableDataUtil;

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

@Slf4j @Component
public class SnmpPollingHandler {

    /**
     * Returns the Spring-managed bean rather than a new instance, so callers outside the container
     * share the same component.
     */
    public static SnmpPollingHandler getInstance() {
        return SpringUtil.getBean(SnmpPollingHandler.class);
    }

    /**
     * Runs once per scheduler tick and does no I/O itself; for each device it only decides whether
     * a query is due and not already running. The parameter and channel maps are looked up by
     * asset device id, and a device with no SnmpParameters entry is skipped.
     */
    public void pollDevices(Map<String, SnmpChannel> snmpChannelMap,
                            Map<String, DeviceData> deviceDataMap,
                            Map<String, SnmpParameters> snmpParametersMap,
                            int sendCommandFrequencyInSec,
                            int snmpTimeout) {
        
        // Multiplying by a long keeps large frequencies from overflowing int; 30 s becomes 30000
        // ms.
        long pollingTimeInMilliSec = sendCommandFrequencyInSec * 1000L;

        for (DeviceData deviceData : deviceDataMap.values()) {
            AssetDeviceDao assetDeviceDao = deviceData.getAssetDeviceDao();
            SnmpParameters snmpParameters = snmpParametersMap.get(assetDeviceDao.getId());
            if (snmpParameters == null) continue;

            // 动态更新 snmpTimeout
            Target target = snmpParameters.getTarget();
            // The timeout on the existing Target is overwritten whenever the configured value
            // differs, so a new setting applies to the next request without rebuilding the target.
            if (target.getTimeout() != snmpTimeout) {
                log.info("设备({}) snmpTimeout 已同步更新。原: {}ms, 新: {}ms",
                        assetDeviceDao.getAlias(), target.getTimeout(), snmpTimeout);
                target.setTimeout(snmpTimeout);
            }

            // A device is queried only once its period has elapsed since lastQueryTime, which is
            // then moved to now.
            if (snmpParameters.getLastQueryTime() != null) {
                long timeSinceLastQueryMs = System.currentTimeMillis() - snmpParameters.getLastQueryTime();
                if (timeSinceLastQueryMs < pollingTimeInMilliSec) continue;
                // 更新本次查询时间
                snmpParameters.setLastQueryTime(System.currentTimeMillis());
            } else {
                // 第一次查询前,初始化lastQueryTime,初始化为随机的之前，避免所有任务同时执行
                long rm = (long) (pollingTimeInMilliSec * ThreadLocalRandom.current().nextDouble());
                // The first pass does not skip: it queries now and backdates the timestamp by a
                // random fraction of the period. With a 30000 ms period and a random 0.4, the time
                // is set 12000 ms back, so the next query comes about 18000 ms later, spreading
                // devices across the period.
                snmpParameters.setLastQueryTime(System.currentTimeMillis() - rm);
            }

            // This check comes after the timestamp update. A due slot that finds the previous
            // query still running is therefore used up, and the device waits a further full
            // period.
            if (snmpParameters.isInQuerying()) continue;

            // The flag is set before the task is submitted and cleared by the task after it runs.
            // Exceptions are caught, so a failed query still clears it.
            snmpParameters.setInQuerying(true);
            // The channel is looked up from snmpChannelMap by device id when the task runs, not
            // when it is submitted.
            AsyncExecutorHolder.getInstance().getExecutor().execute(()->{
                try {
                    queryDevice(snmpChannelMap.get(assetDeviceDao.getId()), deviceData, snmpParameters);
                } catch (Exception e) {
                    log.error("{} sendOneCycleCommands error.", deviceData.getAssetDeviceDao().getAlias(), e);
                }
                snmpParameters.setInQuerying(false);
            });
        }
    }

    /**
     * Performs one query cycle for a device on the executor thread. When DeviceData says the
     * device is disconnected, a connection probe must succeed before any values are read, and a
     * failed probe ends the cycle. After that come scalar values, then tables. The device status
     * is refreshed last, and only if the scalar query was accepted.
     */
    private void queryDevice(SnmpChannel snmpChannel,
                             DeviceData deviceData,
                             SnmpParameters snmpParameters) {
        SnmpCredential snmpCredential = snmpParameters.getSnmpCredential();
        if (!deviceData.isConnected()) {
            // Opening failures are logged at debug level and end the cycle quietly; the next due
            // tick tries again.
            if (!snmpChannel.isOpened()) {
                try {
                    snmpChannel.open();
                } catch (Exception connEr) {
                    log.debug("{} connect error ", deviceData.getAssetDeviceDao().getAlias());
                    return;
                }
            }

            PDU pdu = SnmpPduFactory.createConnectionPdu(snmpCredential.getVersion());
            try {
                ResponseEvent event = snmpChannel.send(pdu, snmpParameters.getTarget());
                if (!SnmpResponseHandler.handleConnectionResponse(event, deviceData, snmpParameters)) {
                    // A rejected or missing connection response counts as a communication failure.
                    AlarmChecker.recordCommFailure(deviceData, 10);
                    // snmp v3版本，获取ScopedPDU，从中获取ContextEngineID
                    if (snmpCredential.getVersion() == SnmpConstants.version3 && snmpCredential.getEngineId() == null && event != null) {
                        // Only for SNMPv3 without a known engine id, the context engine ID on the
                        // request is learned. It is stored as hex in the credential DAO and set on
                        // the SnmpCredential, the channel and the UserTarget.
                        if (event.getRequest() != null) {
                            ScopedPDU spdu = (ScopedPDU) event.getRequest();
                            if (spdu.getContextEngineID() != null) {
                                // 更新凭证中的 engineId
                                DeviceCredentialDao deviceCredentialDao = snmpChannel.getCredential();
                                deviceCredentialDao.setEngineId(spdu.getContextEngineID().toHexString());
                                snmpCredential.setEngineId(spdu.getContextEngineID());
                                snmpChannel.updateCredential(deviceCredentialDao);
                                ((UserTarget) snmpParameters.getTarget()).setAuthoritativeEngineID(spdu.getContextEngineID().toByteArray());

                                // 发布事件
                                DeviceCredentialDao deviceCredentialDao1 = new DeviceCredentialDao();
                                // A copy is published instead of the DAO the channel keeps using,
                                // so event listeners receive their own object.
                                BeanUtil.copyProperties(deviceCredentialDao,deviceCredentialDao1);
                                SpringUtil.publishEvent(deviceCredentialDao1);
                            }
                        }
                    }
                    // Even after learning the engine id, the cycle ends here; the device stays
                    // disconnected until a later probe is answered.
                    return;
                }

                AlarmChecker.recordCommSuccess(deviceData);

                // 重置查询 oid 列表
                snmpParameters.getQueryOidList().clear();
                // Clearing both caches on reconnect forces the scalar list and every table's OID
                // list to be rebuilt below against the device as it now answers.
                snmpParameters.getTableQueryOidList().clear();
            } catch (Exception exception) {
                // Any exception while probing closes the channel, so the next cycle reopens it
                // before probing again.
                snmpChannel.close();
                log.debug("{} send connection pdu error.", deviceData.getAssetDeviceDao().getAlias(), exception);
                AlarmChecker.recordCommFailure(deviceData, 10);
                return;
            }
        }

        try {
            // SNMPv1 takes the walk-based path in queryOids. Other versions request every OID
            // built from the protocol in a single PDU.
            if (snmpCredential.getVersion() == SnmpConstants.version1) {
                if (!queryOids(snmpChannel, deviceData, snmpParameters)) return;
            } else {
                if (snmpParameters.getQueryOidList().isEmpty())
                    snmpParameters.setQueryOidList(SnmpPduFactory.buildQueryOidList(snmpParameters.getSnmpProtocol()));

                List<String> queryOids = snmpParameters.getQueryOidList();
                PDU pdu = SnmpPduFactory.createQueryPdu(snmpCredential.getVersion(), queryOids);
                // A rejected response stops the cycle before tables and status are touched.
                if (!SnmpResponseHandler.handleQueryResponse(snmpChannel.send(pdu, snmpParameters.getTarget()), deviceData, snmpParameters))
                    return;
            }
            queryTables(snmpChannel, deviceData, snmpParameters);
            DeviceStatusUpdater.updateStatus(deviceData);
        } catch (Exception e) {
            log.debug("{} send query pdu error.", deviceData.getAssetDeviceDao().getAlias(), e);
        }
    }

    /**
     * Returns true after a walk whatever the walk found, so the caller goes on to tables and
     * status; the walked values are handled inside walkAndSelectOids.
     */
    private boolean queryOids(SnmpChannel snmpChannel, DeviceData deviceData, SnmpParameters snmpParameters) {
        if (snmpParameters.getQueryOidList().isEmpty()) {
            walkAndSelectOids(snmpChannel, deviceData, snmpParameters);
            return true;
        }
        PDU pdu = SnmpPduFactory.createQueryPdu(snmpParameters.getSnmpCredential().getVersion(), snmpParameters.getQueryOidList());
        return SnmpResponseHandler.handleQueryResponse(snmpChannel.send(pdu, snmpParameters.getTarget()), deviceData, snmpParameters);
    }

    /**
     * Chooses the SNMPv1 scalar OIDs from what the device actually answers. A non-empty walk is
     * handed to handleWalkResult in any case, but it becomes the cached query list only when it
     * passes the checks below. Otherwise the list stays empty and the next cycle walks again.
     */
    private void walkAndSelectOids(SnmpChannel snmpChannel, DeviceData deviceData, SnmpParameters snmpParameters) {
        Map walkResult = new HashMap<>();
        // Devices of type PDU are walked once per configured system entry and the results merged.
        // With no such entries the method returns without recording a failure.
        if (deviceData.getAssetDeviceDao().getDeviceType() == DeviceType.PDU.getId()) {
            List<TableEntry> sysWalkEntryList = snmpParameters.getSnmpProtocol().getSysWalkEntryOidList();
            if (CollectionUtils2.isEmpty(sysWalkEntryList)) return;
            for (TableEntry te : sysWalkEntryList) {
                Map<String, ?> tmp = snmpChannel.walk(SnmpOidUtil.normalizeOid(te.getOid()), snmpParameters.getTarget());
                if (MapUtil.isNotEmpty(tmp)) {
                    walkResult.putAll(tmp);
                }
            }
        } else {
            walkResult = snmpChannel.walk(SnmpOidUtil.normalizeOid(snmpParameters.getRootOid()), snmpParameters.getTarget());
            log.debug("{} walk szie= {}  result:{}", deviceData.getAssetDeviceDao().getAlias(), walkResult.size(), BeanCopyUtil2.toJson(walkResult));
        }
        if (MapUtil.isEmpty(walkResult)) {
            AlarmChecker.recordCommFailure(deviceData, 10);
            return;
        }

        List<String> queryOidList = new ArrayList<>();
        for (NodeItem ni : snmpParameters.getSnmpProtocol().getNodeList()) {
            // Walk keys are compared with protocol node OIDs as exact strings, and the node list's
            // order is kept.
            if (walkResult.get(ni.getOid()) != null) queryOidList.add(ni.getOid());
        }

        boolean isVariableMissing = false;
        List<NodeItem> mustSupports = com.elneza.wp.common.core.utils.ListUtil.filter(snmpParameters.getSnmpProtocol().getNodeList(), NodeItem::isMustSupport);
        if (CollectionUtils2.isNotEmpty(mustSupports)) {
            for (NodeItem nodeItem : mustSupports) {
                // substring(1) drops the first character, so a node written as ".1.3.6" also
                // matches an entry "1.3.6".
                if (!queryOidList.contains(nodeItem.getOid()) && !queryOidList.contains(nodeItem.getOid().substring(1))) {
                    isVariableMissing = true;
                    break;
                }
            }
        }

        // The selection is kept only if it has at least ten OIDs and every must-support node is
        // present; for example, 12 OIDs with one required node absent are discarded.
        if (queryOidList.size() >= 10 && !isVariableMissing) {
            snmpParameters.setQueryOidList(queryOidList);
            log.debug("{} setQueryOidList size={} {}", deviceData.getAssetDeviceDao().getAlias(), queryOidList.size(), BeanCopyUtil2.toJson(queryOidList));
        }

        SnmpResponseHandler.handleWalkResult(walkResult, deviceData, snmpParameters);
    }

    /**
     * Runs on Spring's async executor whenever a SnmpAlarmEntryWalkEvent is published, apart from
     * the polling cycle. Both the alarm entry OID and its description OID must be configured. The
     * channel comes from PollingChannelManager, and the entry OID is walked as given, without
     * normalizeOid.
     */
    @Async
    @EventListener
    public void doWalkAlarmEntry(SnmpAlarmEntryWalkEvent snmpAlarnEntryWalkEvent) {
        SnmpParameters snmpParameters = snmpAlarnEntryWalkEvent.getSnmpParameters();
        DeviceData deviceData = snmpAlarnEntryWalkEvent.getDeviceData();

        if (StringUtil.isEmpty(snmpParameters.getSnmpProtocol().getTrapEntryOid()) ||
                StringUtil.isEmpty(snmpParameters.getSnmpProtocol().getTrapDescrOid())) {
            return;
        }

        SnmpChannel snmpChannel = PollingChannelManager.getInstance().getChannel(deviceData.getAssetDeviceDao().getId());
        // With no registered channel for the device, there is nothing to walk.
        if (snmpChannel == null) return;
        try {
            Map<String, ?> walkResult = snmpChannel.walk(snmpParameters.getSnmpProtocol().getTrapEntryOid(), snmpParameters.getTarget());
            SnmpResponseHandler.handleAlarmWalkResult(walkResult, deviceData, snmpParameters);
        } catch (Exception ex) {
            log.error("Alarms walk error.", ex);
        }
    }

    /**
     * Reads every configured table with one request per table. Each table's OID list is cached by
     * table name in tableQueryOidList; it is built when missing or empty, and rebuilt every cycle
     * when the entry's walk setting is everyCycle. A failure on one table is logged and the
     * remaining tables are still read.
     */
    private void queryTables(SnmpChannel snmpChannel,
                             DeviceData deviceData,
                             SnmpParameters snmpParameters) {
        List<TableEntry> tableEntryList = snmpParameters.getSnmpProtocol().getTableEntryOidList();
        if (!CollectionUtils2.isNotEmpty(tableEntryList)) return;

        for (TableEntry te : tableEntryList) {
            List<String> tableOids = snmpParameters.getTableQueryOidList().get(te.getName());
            if (CollectionUtils2.isEmpty(tableOids) || SnmpWalkFreqType.everyCycle.name().equals(te.getWalk())) {
                tableOids = buildTableOids(snmpChannel, te, snmpParameters, deviceData);
                snmpParameters.getTableQueryOidList().put(te.getName(), tableOids);
            }
            // An empty list means the table has no rows right now, so no request is sent.
            if (!CollectionUtils2.isNotEmpty(tableOids)) continue;

            try {
                PDU pdu = SnmpPduFactory.createQueryPdu(snmpParameters.getSnmpCredential().getVersion(), tableOids);
                ResponseEvent event = snmpChannel.send(pdu, snmpParameters.getTarget());
                SnmpResponseHandler.handleTableResponse(event, deviceData, snmpParameters);
            } catch (Exception ex) {
                log.error("queryTableEntry error:{}", ex.getMessage());
            }
        }
    }

    /**
     * A fixed size on the entry skips talking to the device entirely. Otherwise the row count is
     * the number of results from walking the first column, te.getOid() + ".1", and the cached rows
     * in DeviceData tables and table settings are trimmed to it.
     */
    private List<String> buildTableOids(SnmpChannel snmpChannel,
                                        TableEntry te,
                                        SnmpParameters snmpParameters,
                                        DeviceData deviceData) {
        List<NodeItem> tableEntryNodeList = snmpParameters.getSnmpProtocol().getTableEntryNodeList();
        if (te.getSize() > 0) {
            return expandTableOids(te.getOid(), te.getSize(), tableEntryNodeList);
        }
        Map<String, ?> maxLength = snmpChannel.walk(te.getOid() + ".1", snmpParameters.getTarget());

        List<List<String>> tableColumns = TableDataUtil.findTable(te.getName(), deviceData.getTables());
        List<List<String>> tableColumnsSettings = TableDataUtil.findTable(te.getName(), deviceData.getTableSettings());
        // An empty walk clears both cached tables, so no rows from the previous read remain.
        if (MapUtil.isEmpty(maxLength)) {
            if (CollectionUtils2.isNotEmpty(tableColumns)) {
                tableColumns.clear();
            }
            if (CollectionUtils2.isNotEmpty(tableColumnsSettings)) {
                tableColumnsSettings.clear();
            }
        } else {
            if (CollectionUtils2.isNotEmpty(tableColumns)) {
                // Rows are only removed from the end, never added; with 8 cached rows and 5
                // walked, 3 are dropped.
                int rowLen = tableColumns.size() - maxLength.size();
                while (rowLen > 0) {
                    tableColumns.removeLast();
                    rowLen--;
                }
            }
            if (CollectionUtils2.isNotEmpty(tableColumnsSettings)) {
                int rowLen = tableColumnsSettings.size() - maxLength.size();
                while (rowLen > 0) {
                    tableColumnsSettings.removeLast();
                    rowLen--;
                }
            }
        }

        if (MapUtil.isEmpty(maxLength)) {
            return new ArrayList<>();
        }
        return expandTableOids(te.getOid(), maxLength.size(), tableEntryNodeList);
    }

    /**
     * Builds one OID per column node and row index. Every node whose OID starts with rootOid as a
     * string gets the suffixes .0 through .maxIndex-1. With two matching nodes and maxIndex 3 the
     * result has six OIDs, all rows of the first node coming before those of the second.
     */
    private List<String> expandTableOids(String rootOid, int maxIndex, List<NodeItem> tableEntryNodeList) {
        List<String> oids = new ArrayList<>();
        List<NodeItem> rootNodeItems = com.elneza.wp.common.core.utils.ListUtil.filter(tableEntryNodeList, node -> node.getOid().startsWith(rootOid));
        if (CollectionUtils2.isEmpty(rootNodeItems)) return oids;
        for (NodeItem nodeItem : rootNodeItems) {
            for (int i = 0; i < maxIndex; i++) {
                oids.add(nodeItem.getOid() + "." + i);
            }
        }
        return oids;
    }

}
