/*
 * Discovers SNMP-reachable UPS devices across a set of IPv4 addresses and records them in a
 * caller-supplied SearchData. get() builds the target list from searchConfig, sends two
 * asynchronous requests per address (sysObjectID and the RFC1628 model), waits a fixed time that
 * grows with the address count, and then closes the session. Every response arrives through the
 * inner listener at readResponse, which merges the two replies for each IP into one AssetDeviceDao
 * plus a copied credential. Because the two replies can arrive in either order, modelList and
 * eatonOidIpList carry partial results between calls.
 */
package com.elneza.wp.comms.search.task;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.map.MapUtil;
import cn.hutool.core.thread.ThreadUtil;

import com.elneza.wp.comms.constant.ProtocolID;
import com.elneza.wp.bean.entity.AssetDeviceDao;
import com.elneza.wp.bean.entity.DeviceCredentialDao;
import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.common.core.constant.ups.ConnectionType;
import com.elneza.wp.common.core.constant.ups.DeviceType;
import com.elneza.wp.common.core.utils.CollectionUtils;
import com.elneza.wp.common.core.utils.JsonUtils;
import com.elneza.wp.common.core.utils.StrUtils;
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
import com.elneza.wp.comms.util.DataUtils;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.Vector;
import java.util.function.Supplier;

import lombok.extern.slf4j.Slf4j;

import org.snmp4j.PDU;
import org.snmp4j.ScopedPDU;
import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.event.ResponseListener;
import org.snmp4j.smi.VariableBinding;

@Slf4j
public class SnmpSearchTask implements Supplier<SearchData> {

    /**
     * Supplied by the caller and written from the listener callbacks, not only from get().
     */
    private SearchData searchData;

    private SearchConfig searchConfig;

    private RangeIP rangeIP;

    /**
     * IPs whose sysObjectID resolved to protocol 251 before their RFC1628 model was known; a model
     * arriving later turns these into protocol 251 devices.
     */
    private List<String> eatonOidIpList = new ArrayList<>();

    /**
     * Maps IP to the model string from its RFC1628 reply, so a sysObjectID reply arriving later
     * can tell that the model is already known.
     */
    private Map<String, String> modelList = new HashMap<>();

    public SnmpSearchTask(SearchConfig searchConfig, SearchData searchData) {
        this.searchConfig = searchConfig;
        this.searchData = searchData;
    }

    /**
     * 异步调用的Snmp返回报文的监听器
     */
    class ResponseListnerImpl implements ResponseListener {

        public void onResponse(final ResponseEvent event) {
            readResponse(event);
        }

    }

    @Override
    public SearchData get() {
        Snmp snmp = null;
        try {
            // The same credential builds the session and each target, and it is copied into every
            // device found.
            SnmpCredential snmpCredential = new SnmpCredential(searchConfig.getCredentialDao());

            log.info("创建SNMP");
            snmp = SnmpUtils.createSnmpSession(snmpCredential);

            log.info("设置监听对象");
            ResponseListener listener = new ResponseListnerImpl();

            if (StrUtils.isNotEmpty(searchConfig.getEndIp())) {
                this.rangeIP = new RangeIP(searchConfig.getStartIp(), searchConfig.getEndIp());
            }

            //异步调用基础等待时间15秒
            long readWaitTime = 15000L;

            // 在下面进行发送时经行赋值
            List<String> toIps = new ArrayList<>();

            // Any ipType other than 1, 2 or 3 leaves toIps empty, so only the base wait elapses
            // and nothing is sent.
            if (searchConfig.getIpType() == 1) {
                // 本机局域网
                toIps.addAll(IpUtils.getAddrListLocalSearchNeeded());
            } else if (searchConfig.getIpType() == 2) {
                // 搜索多个IP地址
                toIps.addAll(searchConfig.getIps());
            } else if (searchConfig.getIpType() == 3) {
                RangeIP rangeIP = new RangeIP(searchConfig.getStartIp(), searchConfig.getEndIp());
                String ip = "";
                while ((ip = rangeIP.nextIP()) != null) {
                    toIps.add(ip);
                }
            }

            // 每多一个IP，多加30毫秒的时间
            readWaitTime += (toIps.size() * 30L);


            List<String> excludeIps = searchConfig.getExcludeIps();

            //Snmp获取UPS Id pdu
            PDU sysPdu = SnmpSendUtils.getSysOidPdu(snmpCredential.getVersion());

            //获取指定RFC1628的MIB 报文
            PDU modelPdu = SnmpSendUtils.getRfc1628ModelPdu(snmpCredential.getVersion());


            for (String ip : toIps) {
                // Excluded addresses are skipped here, and readResponse filters them again in case
                // a reply still arrives from one.
                if (CollectionUtils.isNotEmpty(excludeIps) && excludeIps.contains(ip)) {
                    continue;
                }
                Target target = SnmpUtils.createTarget(ip,
                        searchConfig.getPort(),
                        snmpCredential,
                        1, 5000);

                // Both requests share the listener. A send failure for one IP is recorded in
                // diagnostics and does not stop the loop.
                try {
                    //异步调用
                    snmp.send(sysPdu, target, null, listener);
                    snmp.send(modelPdu, target, null, listener);
                } catch (Exception ex) {
                    log.error("{} snmp search send error: {}", ip, ex.getMessage());
                    searchData.addDiagnosticInfo(ip + "snmp search error: " + ex.getMessage());
                }
            }

            // 等待readWaitTime，防止异步信息没收齐便关闭连接
            long startTime = System.currentTimeMillis();
            // Polls every 100 ms until readWaitTime has passed. Closing the session afterwards
            // ends the window in which responses can reach readResponse.
            while ((System.currentTimeMillis() - startTime) < readWaitTime) {
                ThreadUtil.safeSleep(100L);
            }

            // 关闭snmp连接
            snmp.close();

        } catch (Exception e) {
            log.error("SnmpSearchTask error: {}", String.valueOf(e));
            searchData.addDiagnosticInfo("Snmp search error: " + e.getMessage());
            if (snmp != null) {
                try {
                    snmp.close();
                } catch (Exception closeEx) {
                    log.error("SnmpSearchTask close error: {}", closeEx.getMessage());
                }
            }
        }
        return searchData;
    }


    // 解析SNMP返回报文的监听方法
    public void readResponse(final ResponseEvent respEvent) {
        // 如果没有返回结果，直接返回
        if (Objects.isNull(respEvent) || Objects.isNull(respEvent.getResponse())) {
            return;
        }

        // 调试用
        log.info("readResponse {}", JsonUtils.objectToJsonString(respEvent));

        // 我们得到地址包括IP和端口，该格式为203.0.113.24/161
        String address = respEvent.getPeerAddress().toString();
        String[] addressItems = address.split("/");

        log.info("readResponse address {}", address);

        if(addressItems.length!=2){
            return;
        }

        String ip = addressItems[0];

        // 忽略排除的IP
        List<String> excludeIps = searchConfig.getExcludeIps();
        if (CollectionUtils.isNotEmpty(excludeIps) && excludeIps.contains(ip)) {
            return;
        }

        // The responder's port is stored on a newly created device.
        Integer port = Integer.parseInt(addressItems[1]);

        // 响应执行成功
        log.info("SNMP PDU Response from : {}", address);

        Vector<? extends VariableBinding> recVBs = new Vector<>(respEvent.getResponse().getVariableBindings());

        // 标记是否找到该地址对应的UPS
        boolean foundSnmpUps = false;
        String model = null;
        // Zero means no recognised OID was seen. A device is recorded only when foundSnmpUps is
        // true and this is non-zero.
        int protocolID = 0;



        // 遍历所有的报文变量，查看是哪个OID返回的数据，如果是 .1.3.6.1.2.1.1.2.0(sysObjectID)且为UPS，设置成功
        for (int i = 0; i < recVBs.size(); i++) {
            VariableBinding recVB = recVBs.elementAt(i);
            log.info("{} : {}", recVB.getOid(), recVB.getVariable().toString());

            // gerenic sysoid
            if (".1.3.6.1.2.1.1.2.0".contains(recVB.getOid().toDottedString())) {

                SnmpProtocol snmpProtocol = SnmpProtocolProvider.getSnmpProtocol(recVB.getVariable().toString());
                // Only a sysObjectID that SnmpProtocolProvider maps to the UPS device type counts.
                // Other devices are ignored.
                if (snmpProtocol != null && snmpProtocol.getDeviceType() == DeviceType.UPS.getId()) {
                    protocolID = SnmpUtils.getProtocolByRootOid(recVB.getVariable().toString());
                    // For 251, a model already cached for this IP means the RFC1628 reply came
                    // first and an entry exists, which is switched to 251 below. Otherwise the IP
                    // is remembered, and no device is created until the model reply arrives.
                    if(protocolID == ProtocolID.PROTOCOL_SNMP_1628_EATON) {
                        //以IP为key查找RFC1628返回的型号，未找到则将该IP加入待处理列表
                        //型号得到时，再将该IP下的设备协议修改为251
                        String tempModel = MapUtil.getStr(modelList,ip);
                        log.info("modelList.size:{},ip:{},model:{}", modelList.size(), ip, tempModel);
                        if(StrUtils.isNotBlank(tempModel)) {
                            foundSnmpUps = true;
                        }else {
                            //标记该IP为伊顿设备
                            eatonOidIpList.add(ip);
                        }
                    }else{
                        foundSnmpUps = true;
                    }
                }
            }

            // RFC1628 OID
            if (".1.3.6.1.2.1.33.1.1.2.0".contains(recVB.getOid().toDottedString())) {
                if (DataUtils.isValidData(recVB)) {
                    // A valid RFC1628 model reply alone is enough to report a UPS, as protocol
                    // 253, and its model is cached for any later sysObjectID reply.
                    protocolID = ProtocolID.PROTOCOL_SNMP_1628;
                    //宣布找到UPS
                    foundSnmpUps = true;
                    model = recVB.getVariable().toString();

                    modelList.put(ip,model);
                }
            }
        }

        // 如果找到，继续设置其它属性
        if (foundSnmpUps && protocolID != 0) {
            List<AssetDeviceDao> daoList = searchData.getDeviceDaoList();
            // At most one entry per IP. The second reply for an address updates the existing dao
            // instead of adding a duplicate.
            Optional<AssetDeviceDao> assetDeviceOp = StreamUtils.findFirst(daoList, c -> Objects.equals(c.getIp(), ip));
            AssetDeviceDao assetDeviceDao = assetDeviceOp.orElse(null);
            if (Objects.nonNull(assetDeviceDao)) {
                // A later model reply sets the model and upgrades the entry to 251 if the
                // sysObjectID reply flagged this IP. Any other protocol simply overwrites the id.
                if (protocolID == ProtocolID.PROTOCOL_SNMP_1628) {
                    assetDeviceDao.setModel(model);;
                    if(eatonOidIpList.contains(ip)) {
                        assetDeviceDao.setProtocolId(ProtocolID.PROTOCOL_SNMP_1628_EATON);
                    }
                } else {
                    assetDeviceDao.setProtocolId(protocolID);
                }

                return;
            }

            // 创建设备信息
            DeviceData deviceData = new DeviceData();
            assetDeviceDao = deviceData.getAssetDeviceDao();
            assetDeviceDao.setId(UUID.randomUUID().toString());

            assetDeviceDao.setConnectType(ConnectionType.snmp.getId());
            // When the sysObjectID reply came first with 251, the new device is created as 251.
            // Otherwise an RFC1628-only device gets 253 unless DeviceData already set an id.
            if (protocolID == ProtocolID.PROTOCOL_SNMP_1628) {
                    if(eatonOidIpList.contains(ip)) {
                        assetDeviceDao.setProtocolId(ProtocolID.PROTOCOL_SNMP_1628_EATON);
                    }else{
                        if(assetDeviceDao.getProtocolId() == null) {
                            assetDeviceDao.setProtocolId(ProtocolID.PROTOCOL_SNMP_1628);
                        }
                    }
            } else {
                assetDeviceDao.setProtocolId(protocolID);
           }

            assetDeviceDao.setIp(ip);
            assetDeviceDao.setPort(port);

            assetDeviceDao.setAlias("SNMP-" + ip);
            assetDeviceDao.setModel(model);
            assetDeviceDao.setIsActive(true);
            assetDeviceDao.setCreateTime(LocalDateTime.now());
            // 复制一份credential
            DeviceCredentialDao credentialDao = new DeviceCredentialDao();
            // Each device gets its own credential copy with a fresh id linked to the device, so
            // later edits to one device do not touch the shared search credential.
            BeanUtil.copyProperties(searchConfig.getCredentialDao(), credentialDao);
            credentialDao.setId(UUID.randomUUID().toString());
            credentialDao.setDeviceId(assetDeviceDao.getId());

            // For SNMPv3 the response is a ScopedPDU, and its context engine ID is saved as hex on
            // the device's credential.
            if(searchConfig.getCredentialDao().getSnmpVersion() == 3) {
                ScopedPDU response = (ScopedPDU) respEvent.getResponse();
                credentialDao.setEngineId(response.getContextEngineID().toHexString());
            }

            assetDeviceDao.setCredentialId(credentialDao.getId());
            searchData.getDeviceDaoList().add(assetDeviceDao);
            // Credentials are keyed by device id, matching the credentialId set on the dao above.
            searchData.getCredentialDaoMap().put(assetDeviceDao.getId(), credentialDao);
            searchData.setFound(true);
        }
    }
}
