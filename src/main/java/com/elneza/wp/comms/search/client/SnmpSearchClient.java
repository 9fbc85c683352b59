/*
 * Runs a UDP scan and an SNMP search in parallel and joins them in one combine stage. The SNMP
 * side returns the found devices, and the UDP side returns raw responses. IPs that answered UDP
 * but were not found by SNMP are added as disabled devices. The combined data is then merged into
 * the shared result, and the search is marked completed.
 */
package com.elneza.wp.comms.search.client;

import cn.hutool.core.collection.CollectionUtil;

import com.elneza.wp.bean.entity.AssetDeviceDao;
import com.elneza.wp.comms.Comms;
import com.elneza.wp.comms.search.config.SearchConfig;
import com.elneza.wp.comms.search.config.UdpSearchConfig;
import com.elneza.wp.comms.search.data.SearchData;
import com.elneza.wp.comms.search.service.SearchStatusManager;
import com.elneza.wp.comms.search.task.SnmpSearchTask;
import com.elneza.wp.comms.search.task.UdpSearchTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiFunction;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class SnmpSearchClient extends SearchClient {
    /**
     * Static, so every instance sends its scan request to this same UDP port.
     */
    private static int udpPort = 2993;

    public SnmpSearchClient(SearchConfig searchConfig) {
        super(searchConfig);
    }

    @Override
    public void performSearch() {
        log.info("创建SNMP搜索任务");
        UdpSearchConfig udpSearchConfig = new UdpSearchConfig(this.config, udpPort, "<SCAN_REQUEST/>");
        try {
            SearchData searchData = new SearchData();
            // UDP 搜索与 SNMP PDU 搜索并行进行
            log.info("进行UDP搜索");
            // Both tasks are given the same searchData. The combine stage uses the SearchData
            // returned by the SNMP task as its second argument.
            CompletableFuture<List<String>> future1 = CompletableFuture.supplyAsync(new UdpSearchTask(udpSearchConfig, searchData), Comms.getInstance().sharedExecutor());

            log.info("进行SNMP PDU搜索");
            future1.thenCombineAsync(CompletableFuture.supplyAsync(new SnmpSearchTask(this.config, searchData),
                    Comms.getInstance().sharedExecutor()), new BiFunction<List<String>, SearchData, Object>() {
                @Override
                public Object apply(List<String> udpResult, SearchData searchData) {
                    log.info("合并结果");
                    // 合并结果
                    try {
                        List<String> udpIps = parseUdpData(udpResult);
                        // 更新 disabledDeviceList
                        if (Objects.nonNull(udpIps)) {
                            for (AssetDeviceDao assetDeviceDao : searchData.getDeviceDaoList()) {
                                udpIps.remove(assetDeviceDao.getIp());
                            }

                            searchData.getDisabledDeviceList().addAll(udpIps);
                        }
                    } catch (Exception e) {
                        log.error("update snmp disabled devices error: " + e.getMessage());
                    }
                    // In case that no device found or error is found
                    SnmpSearchClient.this.handleSearchDataCommon(searchData);

                    SearchStatusManager.getSearchResult(SnmpSearchClient.this.config.getUserId()).setSearchCompletedAndStartHandleResult();
                    return null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            log.error(this.config + " Search Error:" + e.getMessage());
            SearchStatusManager.getSearchResult(this.config.getUserId()).setSearchCompletedAndStartHandleResult();
        }
    }

    /**
     * Each entry must have the form "ip|payload", split on a literal pipe, with a payload starting
     * with a SCAN element that mentions type and macAddress. A single entry that does not match
     * makes the whole result null. Null or empty input gives an empty list. The returned list is a
     * new ArrayList, so the caller can remove entries from it.
     */
    private List<String> parseUdpData(List<String> data) {
        List<String> ips = new ArrayList<String>();
        if (CollectionUtil.isEmpty(data)) {
            return ips;
        }
        String[] items;
        String ip;
        for (String s : data) {
            items = s.split("[|]");
            if (items.length != 2) {
                return null;
            }
            ip = items[0];
            if (items[1].startsWith("<SCAN class=") && items[1].contains("type") && items[1].contains("macAddress")) {
                ips.add(ip);
            } else {
                return null;
            }
        }
        return ips;
    }
}
