/*
 * Discovers devices over REST and then confirms each one over MQTT. A REST discovery step runs
 * first on the shared executor with a 60-second limit and returns a map from IP to raw discovery
 * payload. For each payload that parses into a server name and server certificate, it uploads a
 * client certificate and starts a CheckMqttConnectionTask. That task tries a TLS MQTT connection
 * and builds a per-IP SearchData, which handleSearchResult then merges into this task's
 * searchData. get blocks until every check finishes and returns the merged result, recording
 * failures as diagnostics instead of throwing them.
 */
package com.elneza.wp.comms.search.task;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.thread.ThreadUtil;
import cn.hutool.core.util.ObjectUtil;

import com.elneza.wp.comms.constant.ProtocolID;
import com.elneza.wp.bean.entity.AssetDeviceDao;
import com.elneza.wp.bean.entity.DeviceCredentialDao;
import com.elneza.wp.common.core.constant.ups.ConnectionType;
import com.elneza.wp.common.core.utils.JsonUtils;
import com.elneza.wp.comms.Comms;
import com.elneza.wp.comms.search.config.RestSearchConfig;
import com.elneza.wp.comms.search.data.SearchData;
import com.elneza.wp.comms.spec.mqtt.listener.DefaultMqttCallback;
import com.elneza.wp.comms.spec.mqtt.model.rest.NmcG2CommInfo;
import com.elneza.wp.comms.spec.mqtt.parser.NmcG2RestCommParser;
import com.elneza.wp.comms.spec.mqtt.util.MqttAuthUtils;
import com.elneza.wp.comms.spec.mqtt.util.MqttConnectUtils;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Supplier;

import lombok.extern.slf4j.Slf4j;

import org.eclipse.paho.mqttv5.client.IMqttToken;
import org.eclipse.paho.mqttv5.client.MqttAsyncClient;
import org.eclipse.paho.mqttv5.client.MqttConnectionOptions;

@Slf4j
public class NmcMqttSearchTask implements Supplier<SearchData> {


    /**
     * Holds the merged result of all per-IP checks and every diagnostic; the same instance is
     * handed to RestSearchTask, filled by handleSearchResult and returned by get.
     */
    private SearchData searchData;
    private RestSearchConfig restSearchConfig;

    public NmcMqttSearchTask(RestSearchConfig restSearchConfig) {
        this.restSearchConfig = restSearchConfig;
        this.searchData = new SearchData();
    }

    @Override
    public SearchData get() {
        try{
            // The REST step runs on the shared executor; its result maps each IP to the payload
            // that NmcG2RestCommParser parses further down.
            CompletableFuture<Map<String, Map>> future1 =
                    CompletableFuture.supplyAsync(new RestSearchTask(restSearchConfig, searchData),
                            Comms.getInstance().sharedExecutor());

            Map<String, Map> restResult = null;
            try {
                // Waits at most 60 seconds; on timeout the future is cancelled and restResult
                // stays null, so get returns with only the diagnostic.
                restResult = future1.get(60, TimeUnit.SECONDS);
                log.info("restResult: "+JsonUtils.objectToJsonString(restResult));
            }catch (TimeoutException e){
                log.error("Rest search timeout and cancel");
                searchData.addDiagnosticInfo("Rest search timeout and cancel");
                future1.cancel(true);
            } catch (Exception e){
                log.error("UDP search error:"+ e.getMessage());
                searchData.addDiagnosticInfo("UDP search error:"+ e.getMessage());
            }

            // Nothing was discovered, so no MQTT checks are started.
            if(Objects.isNull(restResult) || CollectionUtil.isEmpty(restResult)){
                return searchData;
            }

            List<CompletableFuture> futures = new ArrayList<>();
            // The same configured credentials are used for every IP's certificate upload.
            DeviceCredentialDao credentialDao = restSearchConfig.getCredentialDao();
            for (Map.Entry<String, Map> entry : restResult.entrySet()) {
                String ip = entry.getKey();
                try{
                    NmcG2CommInfo discoverResponse = NmcG2RestCommParser.parse(entry.getValue());
                    log.debug(ip + " NmcG2CommInfo: "+ JsonUtils.objectToJsonString(discoverResponse));
                    // Skips entries whose parsed response, server certificate or server name is
                    // empty, because CheckMqttConnectionTask builds its connection options from
                    // the name and certificate.
                    if(!ObjectUtil.isAllNotEmpty(discoverResponse, discoverResponse.getServerCertificate(), discoverResponse.getServerName())){
                        continue;
                    }

                    // A failed upload is only logged; the MQTT check for that IP still runs.
                    if (! MqttAuthUtils.uploadClientCert(ip, credentialDao.getUsername(),credentialDao.getPassword())) {
                        log.info(ip + " uploadClientCert error " );
                    }

                    // The check runs on the shared executor, then a second async stage merges its
                    // result, so merging happens as each IP finishes rather than after all are
                    // done.
                    CompletableFuture<SearchData> future = CompletableFuture.supplyAsync(new CheckMqttConnectionTask(ip, discoverResponse), Comms.getInstance().sharedExecutor())
                            .thenApplyAsync(result -> handleSearchResult(result), Comms.getInstance().sharedExecutor());
                    futures.add(future);
                }catch (Exception e){
                    log.error("NmcMqttSearchTask error:"+e.getMessage());
                    searchData.addDiagnosticInfo("handle " + ip + " discover result error:" + e.getMessage());
                }
            }

            // Blocks until every check and merge stage is done; if a stage threw, join throws
            // CompletionException and the outer catch records it.
            CompletableFuture.allOf(futures.toArray(new CompletableFuture[futures.size()])).join();

        }catch (Exception e){
            log.error("NMC MQTT search error: "+e.getMessage());
            searchData.addDiagnosticInfo("NMC MQTT search error: "+e.getMessage());
        }

        return searchData;
    }

    /**
     * Copies a per-IP result into the shared searchData only when it is marked found, then returns
     * the input unchanged as the stage's value. A connected IP contributes one device plus its
     * credential, and a failed one contributes its IP to the disabled list.
     */
    private SearchData handleSearchResult(SearchData s) {

        if(s.isFound()){
            searchData.setFound(true);
            for(AssetDeviceDao d: s.getDeviceDaoList()){
                searchData.getDeviceDaoList().add(d);
                // The credential map is keyed by the device id that CheckMqttConnectionTask
                // generates, so each device's credential moves with it.
                DeviceCredentialDao credentialDao = s.getCredentialDaoMap().get(d.getId());
                if(ObjectUtil.isNotEmpty(credentialDao)){
                    searchData.getCredentialDaoMap().put(d.getId(), credentialDao);
                }
            }

            for(String ip: s.getDisabledDeviceList()){
                searchData.getDisabledDeviceList().add(ip);
            }
        }

        return s;
    }


    /**
     * Probes one IP and registers itself as the client's callback, so the connectComplete callback
     * flips this instance's flag from the client's thread.
     */
    class CheckMqttConnectionTask extends DefaultMqttCallback  implements Supplier<SearchData> {

        private String ip;
        private NmcG2CommInfo nmcG2CommInfo;
        /**
         * Volatile because the MQTT client thread writes it and the polling loop in get reads it.
         */
        private volatile boolean connectComplete = false;

        public CheckMqttConnectionTask(String ip, NmcG2CommInfo nmcG2CommInfo) {
            this.ip = ip;
            this.nmcG2CommInfo = nmcG2CommInfo;
        }

        @Override
        public SearchData get() {
            SearchData searchData = new SearchData();
            MqttAsyncClient client = null;
            boolean isConnected = false;
            try{
                MqttConnectionOptions options = MqttConnectUtils.getMqttConnectionOptions(nmcG2CommInfo.getServerName(), nmcG2CommInfo.getServerCertificate());
                // The client id comes from MqttConnectUtils' shared connection info, and the port
                // comes from the discovery response.
                client = MqttConnectUtils.createMqttAsyncClient(MqttConnectUtils.getMqttClientConnectionInfo().getClientId(), ip, nmcG2CommInfo.getMqttPort(), this);
                IMqttToken connectToken = MqttConnectUtils.connect(client, options);
                // Waits up to 3000 ms for the connect token, then the loop gives the
                // connectComplete callback about one more second, checking every 100 ms.
                connectToken.waitForCompletion(3000);

                long now = System.currentTimeMillis();
                while (!connectComplete && System.currentTimeMillis() - now < 1000){
                    ThreadUtil.safeSleep(100);
                }

                if (connectComplete) {
                    isConnected = true;
                    log.info("CheckMqttConnectionTask: "+ip+" check connection OK");
                } else {
                    log.info("CheckMqttConnectionTask: "+ip+" check connection fail");
                }

            }catch (Exception e){
                log.error("CheckMqttConnectionTask: "+ip+" failed to connect for "+e.getMessage());
                searchData.addDiagnosticInfo("Mqtt connection to " + ip + ":" + nmcG2CommInfo.getMqttPort() + " error: "+e.getMessage());
            } finally {
                if (client != null) {
                    try {
                        MqttConnectUtils.disconnect(client);
                    } catch (Exception e) {
                        log.error("CheckMqttConnectionTask: "+ip+" disconnect error "+e.getMessage());
                    }
                    try {
                        client.close(true);
                    } catch (Exception e) {
                        log.error("CheckMqttConnectionTask: "+ip+" close error "+e.getMessage());
                    }
                }
            }

            try {
                // isConnected is also false when an exception was caught above, so that IP ends up
                // in the disabled list and also carries a diagnostic.
                if (isConnected) {
                    searchData.setFound(true);

                    AssetDeviceDao assetDeviceDao = new AssetDeviceDao();
                    // This random id is also used as the credential map key, as the credential's
                    // deviceId and as the link in credentialId.
                    assetDeviceDao.setId(UUID.randomUUID().toString());
                    assetDeviceDao.setConnectType(ConnectionType.nmc2.getId());
                    assetDeviceDao.setProtocolId(ProtocolID.PROTOCOL_MQTT_NMC_G2);
                    assetDeviceDao.setIp(ip);
                    assetDeviceDao.setPort(nmcG2CommInfo.getMqttPort());
                    assetDeviceDao.setAlias("MQTT-" + ip);
                    assetDeviceDao.setIsActive(true);
                    assetDeviceDao.setCreateTime(LocalDateTime.now());

                    DeviceCredentialDao credentialDao = new DeviceCredentialDao();
                    // Starts from the configured credential, then gets its own id and device link
                    // so each found device owns a separate credential record.
                    BeanUtil.copyProperties(restSearchConfig.getCredentialDao(), credentialDao);
                    credentialDao.setId(UUID.randomUUID().toString());
                    credentialDao.setDeviceId(assetDeviceDao.getId());
                    assetDeviceDao.setCredentialId(credentialDao.getId());

                    searchData.getDeviceDaoList().add(assetDeviceDao);
                    searchData.getCredentialDaoMap().put(assetDeviceDao.getId(), credentialDao);
                } else {
                    // An IP that answered REST discovery but did not complete an MQTT connection
                    // still counts as found and is reported as disabled instead of being dropped.
                    searchData.setFound(true);
                    searchData.getDisabledDeviceList().add(ip);
                }
            } catch (Exception e) {
                log.error("CheckMqttConnectionTask: "+ip+" save search data error "+e.getMessage());
                searchData.addDiagnosticInfo("Found mqtt device "+ ip + ":" + nmcG2CommInfo.getMqttPort() +" but error while saving : " + e.getMessage());
            }

            return searchData;
        }

        @Override
        public void connectComplete(boolean b, String s) {
            log.info("Mqtt search connectComplete. b is " + b + " s=" + s);
            connectComplete = true;
        }
    }
}
