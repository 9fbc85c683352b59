/*
 * Searches every configured COM port in parallel. The entry "usb" (any case) runs a UsbSearchTask,
 * and any other entry runs a SerialSearchTask for that port name. Each task's data is merged as it
 * arrives through the overridden handleSearchResult, which leaves the status alone. The status is
 * marked completed once, after all port futures have finished.
 */
package com.elneza.wp.comms.search.client;

import com.elneza.wp.comms.Comms;
import com.elneza.wp.comms.search.config.SearchConfig;
import com.elneza.wp.comms.search.data.SearchData;
import com.elneza.wp.comms.search.service.SearchStatusManager;
import com.elneza.wp.comms.search.task.SerialSearchTask;
import com.elneza.wp.comms.search.task.UsbSearchTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class SerialSearchClient extends SearchClient {
    public SerialSearchClient(SearchConfig searchConfig) {
        super(searchConfig);
    }

    @Override
    public void performSearch() {
        try {
            log.info("创建 Serial搜索任务");
            List<CompletableFuture> futures = new ArrayList();
            for (String comPort : config.getComPorts()) {
                CompletableFuture<SearchData> future;
                if ("usb".equalsIgnoreCase(comPort)) {
                    future = CompletableFuture.supplyAsync(new UsbSearchTask(), Comms.getInstance().sharedExecutor())
                            .thenApplyAsync(this::handleSearchResult, Comms.getInstance().sharedExecutor());
                } else {
                    future = CompletableFuture.supplyAsync(new SerialSearchTask(comPort), Comms.getInstance().sharedExecutor())
                            .thenApplyAsync(this::handleSearchResult, Comms.getInstance().sharedExecutor());
                }

                // A port that has produced no merged result within 5 minutes completes with an
                // empty SearchData, so it cannot hold back allOf.
                future.completeOnTimeout(new SearchData(), 5L, TimeUnit.MINUTES);

                futures.add(future);
            }

            log.info("所有搜索任务结束时的处理");
            CompletableFuture.allOf(futures.toArray(new CompletableFuture[0]))
                    .whenComplete((v, th) -> {
                        log.info("更新搜索任务状态为结束");
                        SearchStatusManager.getSearchResult(this.config.getUserId())
                                .setSearchCompletedAndStartHandleResult();
                    });
        } catch (Exception e) {
            SearchStatusManager.getSearchResult(this.config.getUserId()).setSearchCompletedAndStartHandleResult();
            log.error("{} Search Error.", this.config, e);
        }
    }

    @Override
    protected SearchData handleSearchResult(SearchData data) {
        return super.handleSearchDataCommon(data);
    }
}
