/*
 * Starts a Modbus TCP search without blocking: the inherited config is wrapped in a UDP search
 * config, a ModbusTcpSearchTask runs on the shared executor, and the task's result goes to the
 * inherited handleSearchResult on that same executor.
 */
package com.elneza.wp.comms.search.client;

import com.elneza.wp.comms.Comms;
import com.elneza.wp.comms.search.config.SearchConfig;
import com.elneza.wp.comms.search.config.UdpSearchConfig;
import com.elneza.wp.comms.search.service.SearchStatusManager;
import com.elneza.wp.comms.search.task.ModbusTcpSearchTask;

import java.util.concurrent.CompletableFuture;

import lombok.extern.slf4j.Slf4j;

/**
 * Modbus TCP search client
 */
@Slf4j
public class ModbusTcpSearchClient extends SearchClient {

    /**
     * Static, so every instance uses this one port when it builds its UDP search config.
     */
    private static int udpPort = 9090;

    public ModbusTcpSearchClient(SearchConfig searchConfig) {
        super(searchConfig);
    }

    @Override
    public void performSearch() {
        try {
            log.info("创建ModbusTCP搜索任务");
            UdpSearchConfig udpSearchConfig = new UdpSearchConfig(config, udpPort, "get_all");
            CompletableFuture.supplyAsync(new ModbusTcpSearchTask(udpSearchConfig), Comms.getInstance().sharedExecutor())
                .thenApplyAsync(s -> handleSearchResult(s), Comms.getInstance().sharedExecutor());
        } catch (Exception e) {
            // Only failures while building or scheduling the task reach this catch; they mark the
            // user's search complete so it does not stay pending.
            SearchStatusManager.getSearchResult(config.getUserId()).setSearchCompletedAndStartHandleResult();
            e.printStackTrace();
            log.error(config + " Search Error:" + e.getMessage());
        }
    }

}
