/*
 * Starts a PDU search over SNMP without blocking: a PduSnmpSearchTask built from the inherited
 * config and a fresh SearchData runs on the shared executor, and the task's result goes to the
 * inherited handleSearchResult.
 */
package com.elneza.wp.comms.search.client;

import com.elneza.wp.comms.Comms;
import com.elneza.wp.comms.search.config.SearchConfig;
import com.elneza.wp.comms.search.data.SearchData;
import com.elneza.wp.comms.search.service.SearchStatusManager;
import com.elneza.wp.comms.search.task.PduSnmpSearchTask;

import java.util.concurrent.CompletableFuture;

import lombok.extern.slf4j.Slf4j;

/**
 * PDU SNMP search client
 */
@Slf4j
public class PduSnmpSearchClient extends SearchClient {

    public PduSnmpSearchClient(SearchConfig searchConfig) {
        super(searchConfig);
    }

    @Override
    public void performSearch() {
        try {
            // A new SearchData is made on each call and is handed only to this call's task.
            SearchData searchData = new SearchData();
            log.info("进行SNMP PDU搜索");
            CompletableFuture.supplyAsync(new PduSnmpSearchTask(config, searchData), Comms.getInstance().sharedExecutor())
                .thenApplyAsync(s -> handleSearchResult(s), Comms.getInstance().sharedExecutor());
        } catch (Exception e) {
            e.printStackTrace();
            log.error(config + " Search Error:" + e.getMessage());
            // Errors thrown inside the task end up in the future, which is not kept, so only setup
            // failures mark the search complete here.
            SearchStatusManager.getSearchResult(config.getUserId()).setSearchCompletedAndStartHandleResult();
        }
    }
}
