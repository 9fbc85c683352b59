/*
 * Runs a single MQTT device search on the shared executor and passes its SearchData to the
 * inherited handleSearchResult. That method merges the data into the user's SearchResult and marks
 * the search completed, which lets the waiting loop in start go on.
 */
package com.elneza.wp.comms.search.client;

import com.elneza.wp.comms.spec.mqtt.constant.NmcG2Constants;
import com.elneza.wp.comms.Comms;
import com.elneza.wp.comms.search.config.RestSearchConfig;
import com.elneza.wp.comms.search.config.SearchConfig;
import com.elneza.wp.comms.search.service.SearchStatusManager;
import com.elneza.wp.comms.search.task.NmcMqttSearchTask;

import java.util.concurrent.CompletableFuture;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class NmcMqttSearchClient extends SearchClient {
    public NmcMqttSearchClient(SearchConfig searchConfig) {
        super(searchConfig);
    }

    @Override
    public void performSearch() {
        log.info("创建MQTT搜索任务");
        RestSearchConfig restSearchConfig = new RestSearchConfig(this.config, "https://%s:%d/etn/v1/comm", NmcG2Constants.REST_PORT);

        // The try covers only scheduling the two stages. If scheduling throws, the status is still
        // set to completed, so start's loop does not wait out its full limit.
        try {
            CompletableFuture.supplyAsync(new NmcMqttSearchTask(restSearchConfig), Comms.getInstance().sharedExecutor())
                    .thenApplyAsync(s -> this.handleSearchResult(s), Comms.getInstance().sharedExecutor());
        } catch (Exception e) {
            SearchStatusManager.getSearchResult(this.config.getUserId()).setSearchCompletedAndStartHandleResult();
            log.error("{} Search Error.", this.config, e);
        }
    }
}
