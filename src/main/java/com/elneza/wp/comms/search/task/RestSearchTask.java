/*
 * Queries a REST endpoint on each address in a set of IPs and gathers the responses, as a Supplier
 * so a caller can run it asynchronously. get builds the target list from the config, starts one
 * request per non-excluded address through VThreadUtils, and stores each non-empty response under
 * its IP. A completion map tracks every target, and the calling thread polls it each second for up
 * to 30 seconds before returning the shared result map. Request threads can still add to that map
 * after it is returned.
 */
package com.elneza.wp.comms.search.task;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.thread.ThreadUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.extra.spring.SpringUtil;

import com.elneza.wp.common.core.utils.JsonUtils;
import com.elneza.wp.common.core.utils.VThreadUtils;
import com.elneza.wp.common.core.utils.ip.IpUtils;
import com.elneza.wp.common.core.utils.ip.RangeIP;
import com.elneza.wp.comms.search.config.RestSearchConfig;
import com.elneza.wp.comms.search.data.SearchData;
import com.elneza.wp.rest.api.nmc.NmcApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class RestSearchTask implements Supplier<Map<String, Map>> {

    private RestSearchConfig searchConfig;
    private SearchData searchData;

    public RestSearchTask(RestSearchConfig searchConfig, SearchData searchData) {
        this.searchConfig = searchConfig;
        this.searchData = searchData;
    }

    @Override
    public Map<String, Map> get() {
        // filled concurrently by the request threads
        Map<String, Map> result = new ConcurrentHashMap<>();

        try {

            NmcApi nmcApi = SpringUtil.getBean(NmcApi.class);

            List<String> toIps = new ArrayList<>();
            // ipType 1 takes the addresses from IpUtils, 2 the configured list, and 3 every
            // address the range yields. Any other value leaves the list empty, so the wait loop
            // exits at once and an empty map is returned.
            if (searchConfig.getIpType() == 1) {
                toIps.addAll(IpUtils.getAddrListLocalSearchNeeded());
            } else if (searchConfig.getIpType() == 2) { //the ip selected
                toIps.addAll(searchConfig.getIps());
            } else if (searchConfig.getIpType() == 3) {
                RangeIP rangeIP = new RangeIP(searchConfig.getStartIp(), searchConfig.getEndIp());
                String ip = null;
                while ((ip = rangeIP.nextIP()) != null) {
                    toIps.add(ip);
                }
            }

            List<String> excludeIps = searchConfig.getExcludeIps();

            String urlWithPlaceholder = searchConfig.getUrl();

            // Every target starts as pending (false), and the wait below ends once no entry is
            // false. A duplicate IP shares one entry.
            Map<String, Boolean> waitCompleteMap = new HashMap<>();
            for (String ip : toIps) {
                waitCompleteMap.put(ip, false);

            }

            for (String ip : toIps) {
                if (!CollectionUtil.isEmpty(excludeIps) && excludeIps.contains(ip)) {
                    // Excluded addresses are marked done without a request so they don't hold up
                    // the wait.
                    waitCompleteMap.put(ip, true);
                    continue;
                }
                VThreadUtils.start(() -> {
                    try {
                        String url = String.format(urlWithPlaceholder, ip, searchConfig.getRestPort());
                        Map response = nmcApi.comm(url, (exception, request, resp) -> {
                        });
                        // Only non-empty responses are kept, so an IP missing from the result may
                        // have answered with nothing.
                        if (ObjectUtil.isNotEmpty(response)) {
                            result.put(ip, response);
                        }
                        log.info("Send " + url + ", response: " + JsonUtils.objectToJsonString(response));
                    } catch (Exception ex) {
                        log.debug(ip + " Rest send error: " + ex.getMessage());
                    } finally {
                        // Marking done in finally means a failed request still counts as finished
                        // for the wait.
                        waitCompleteMap.put(ip, true);
                    }
                });
            }

//            wait 30s if not all calls complete
            long now = System.currentTimeMillis();
            // Stops when every target is done or 30 s have passed, checking once a second, so
            // return can lag by up to about one extra second.
            while (System.currentTimeMillis() - now < 30000
                    && waitCompleteMap.values().contains(false)) {
                ThreadUtil.safeSleep(1000);
            }
        } catch (Exception e) {
            // A failure outside the requests, such as in the bean lookup or while building the IP
            // list, returns whatever was collected so far and records the error in the search
            // data.
            log.error("RestSearchTask:" + e.getMessage());
            searchData.addDiagnosticInfo("Rest Search error: " + e.toString());
        }

        return result;
    }

}
