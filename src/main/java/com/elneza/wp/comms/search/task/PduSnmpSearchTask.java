/*
 * Finds PDU devices by sending an SNMP system-OID request to each target IP and waiting while
 * replies arrive. Targets come from the IP type: 1 uses local addresses, 2 uses an explicit list,
 * and 3 uses a start–end range. Requests are sent asynchronously through one session, and a
 * listener passes every reply to readResponse. get then sleeps for a wait time scaled to the
 * number of targets and closes the session. readResponse keeps replies whose system OID maps to a
 * PDU protocol and adds a device and a copied credential to the caller's SearchData.
 */
package com.elneza.wp.comms.search.task;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.thread.ThreadUtil;

import com.elneza.wp.bean.entity.AssetDeviceDao;
import com.elneza.wp.bean.entity.DeviceCredentialDao;
import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.common.core.constant.ups.ConnectionType;
import com.elneza.wp.common.core.constant.ups.DeviceType;
import com.elneza.wp.common.core.utils.JsonUtils;
import com.elneza.wp.common.core.utils.StreamUtils;
import com.elneza.wp.common.core.utils.ip.IpUtils;
import com.elneza.wp.common.core.utils.ip.RangeIP;
import com.elneza.wp.comms.search.config.SearchConfig;
import com.elneza.wp.comms.search.data.SearchData;
import com.elneza.wp.comms.spec.snmp.model.SnmpCredential;
import com.elneza.wp.comms.spec.snmp.protocol.SnmpProtocol;
import com.elneza.wp.comms.spec.snmp.protocol.SnmpProtocolProvider;
import com.elneza.wp.comms.spec.snmp.util.SnmpSendUtils;
import com.elneza.wp.comms.spec.snmp.util.SnmpUtils;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.Vector;
import java.util.function.Supplier;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.event.ResponseListener;
import org.snmp4j.smi.VariableBinding;

@Slf4j
public class PduSnmpSearchTask implements Supplier<SearchData> {
    /**
     * Shared with the caller and written both by get and by readResponse on the SNMP listener's
     * threads.
     */
    private SearchData searchData;
    private SearchConfig searchConfig;
    private RangeIP rangeIP;

    public PduSnmpSearchTask(SearchConfig searchConfig ,SearchData searchData) {
        this.searchConfig = searchConfig;
        this.searchData = searchData;
    }

    @Override
    public SearchData get() {
        Snmp snmp = null;
        try {
            // One credential drives both the session and every target.
            SnmpCredential snmpCredential = new SnmpCredential(searchConfig.getCredentialDao());

            // 创建 Snmp session对象
            snmp = SnmpUtils.createSnmpSession(snmpCredential);

            // Every asynchronous reply, including timeouts, is routed to readResponse.
            ResponseListener listener = new ResponseListener() {
                public void onResponse(ResponseEvent event) { readResponse(event); }
            };

            if(!StringUtils.isEmpty(searchConfig.getEndIp())){
                 rangeIP = new RangeIP(searchConfig.getStartIp(), searchConfig.getEndIp());
            }

            // The base wait is 10 s plus 20 ms per target; for example, a 254-address range gives
            // 10000 + 254 × 20 = 15080 ms.
            long readWaitTime = 10000;
            List<String> toIps = new ArrayList<>();
            // Any other IP type leaves the list empty, so nothing is sent but get still waits the
            // base 10 s.
            if (searchConfig.getIpType() == 1) {
                toIps.addAll(IpUtils.getAddrListLocalSearchNeeded());
            } else  if (searchConfig.getIpType() == 2) {
                toIps.addAll(searchConfig.getIps());
            } else if (searchConfig.getIpType() == 3) {
                RangeIP rangeIP = new RangeIP(searchConfig.getStartIp(), searchConfig.getEndIp());
                String ip;
                // nextIP returns null after the last address of the range.
                while ((ip = rangeIP.nextIP()) != null) {
                    toIps.add(ip);
                }
            }
            readWaitTime = readWaitTime + toIps.size() * 20;

            List<String> excludeIps = searchConfig.getExcludeIps();
            // A single request PDU is reused for every target.
            PDU sysPdu = SnmpSendUtils.getSysOidPdu(snmpCredential.getVersion());
            for (String ip : toIps) {
                // Excluded IPs are never sent to; readResponse filters them again on receipt.
                if (!CollectionUtil.isEmpty(excludeIps) && excludeIps.contains(ip)) {
                    continue;
                }

                Target target = SnmpUtils.createTarget(ip, searchConfig.getPort(), snmpCredential, 1, 5000);
                // A send failure for one IP is recorded and the loop continues with the next IP.
                try {
                    snmp.send(sysPdu, target, null, listener);
                } catch (Exception ex) {
                    log.error(ip + " snmp search send error: "+ ex.getMessage());
                    searchData.addDiagnosticInfo(ip + "snmp search error: "+ ex.getMessage());
                }
            }

            // The full wait always elapses, however many devices answer, and replies are handled
            // meanwhile on listener threads.
            long startTime = System.currentTimeMillis();
            while (System.currentTimeMillis() - startTime < readWaitTime) {
                ThreadUtil.safeSleep(100);
            }

        } catch (Exception e) {
            log.error("SnmpSearchTask error: " + e);
            searchData.addDiagnosticInfo("Snmp search error: "+ e.getMessage());
        } finally {
            // The session is closed only after the wait, so replies arriving later are not
            // processed.
            if (snmp != null) {
                try {
                    snmp.close();
                } catch (Exception e) {
                    log.error("SnmpSearchTask error: " + e);
                    searchData.addDiagnosticInfo("Snmp search error: "+ e.getMessage());
                }
            }
        }

        return searchData;
    }

    /**
     * Turns one SNMP reply into a device entry in searchData, ignoring it unless it comes from a
     * PDU with a known protocol. A null response is what SNMP4J delivers on timeout, so such
     * events are dropped.
     */
    public void readResponse(ResponseEvent respEvnt) {
        log.info("readResponse " + JsonUtils.objectToJsonString(respEvnt));
        if(Objects.isNull(respEvnt) || Objects.isNull(respEvnt.getResponse())){
            return;
        }

        // Extract the address portion from the peer address
        String address = respEvnt.getPeerAddress().toString();
        // The peer address text is expected as host and port separated by one slash; any other
        // shape is ignored.
        String[] addressItems = address.split("/");
        log.info("readResponse address "+address);
        if(addressItems.length != 2){
            return;
        }
        String ip = addressItems[0];
        List<String> excludeIps = searchConfig.getExcludeIps();
        if (!CollectionUtil.isEmpty(excludeIps) && excludeIps.contains(ip)) {
            return;
        }
        // The port is the device's reply port and is stored on the device record.
        Integer port = Integer.parseInt(addressItems[1]);
        log.info("SNMP PDU Response from : " + address);

        // Process the response variable bindings (VBs)
        Vector<VariableBinding> recVBs = new Vector<>(respEvnt.getResponse().getVariableBindings());
        boolean foundSnmpUps = false;
        String model = null;
        int protocolID = 0;
        for (int i = 0; i < recVBs.size(); i++) {
            VariableBinding recVB = recVBs.elementAt(i);
            log.info(recVB.getOid() + " : " + recVB.getVariable().toString());

            // Check if the OID is the system object ID OID
            if (".1.3.6.1.2.1.1.2.0".contains(recVB.getOid().toDottedString())) {
                SnmpProtocol snmpProtocol = SnmpProtocolProvider.getSnmpProtocol(recVB.getVariable().toString());
                // Only protocols whose device type is PDU are accepted, and the protocol id is
                // derived from the returned OID value.
                if(Objects.nonNull(snmpProtocol) && snmpProtocol.getDeviceType() == DeviceType.PDU.getId()){
                    protocolID = SnmpUtils.getProtocolByRootOid(recVB.getVariable().toString());
                    foundSnmpUps = true ;
                }
            }
        }

        // A reply is kept only if a PDU protocol matched and a non-zero protocol id was found.
        if(!foundSnmpUps || protocolID == 0){
            return;
        }

        List<AssetDeviceDao> daoList = searchData.getDeviceDaoList();
        // Deduplicates by IP, so a second reply from the same address adds no second device.
        AssetDeviceDao deviceDao = StreamUtils.findFirstValue(daoList, s -> s.getIp().equals(ip));
        if(Objects.nonNull(deviceDao)){
            return;
        }

        DeviceData deviceData = new DeviceData();
        // Reuses the AssetDeviceDao that DeviceData already holds.
        AssetDeviceDao assetDeviceDao = deviceData.getAssetDeviceDao();
        assetDeviceDao.setId(UUID.randomUUID().toString());
        assetDeviceDao.setConnectType(ConnectionType.snmp.getId());
        assetDeviceDao.setProtocolId(protocolID);
        assetDeviceDao.setIp(ip);
        assetDeviceDao.setPort(port);
        assetDeviceDao.setAlias("PDU-"+ip);
        assetDeviceDao.setModel(model);
        assetDeviceDao.setIsActive(true);
        assetDeviceDao.setCreateTime(LocalDateTime.now());

        DeviceCredentialDao credentialDao = new DeviceCredentialDao();
        // The configured credential is copied and then given its own id and device link, so each
        // device owns a separate record.
        BeanUtil.copyProperties(searchConfig.getCredentialDao(), credentialDao);
        credentialDao.setId(UUID.randomUUID().toString());
        credentialDao.setDeviceId(assetDeviceDao.getId());

        assetDeviceDao.setCredentialId(credentialDao.getId());
        searchData.getDeviceDaoList().add(assetDeviceDao);
        searchData.getCredentialDaoMap().put(assetDeviceDao.getId(), credentialDao);
        // found is set only when a device was actually added.
        searchData.setFound(true);
    }
}
