/*
 * Starts one asynchronous search task per configured port name on Comms' shared executor: "usb" in
 * any case gets a UsbSearchTask, and any other name a SerialSearchTask for that port. Each task's
 * SearchData is merged into the user's shared result through `handleSearchDataCommon`. Once every
 * future has finished, the result is moved to the completed-and-handle status that
 * `SearchClient.start` waits for.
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// 作用:为不同串口执行搜索任务
@SuppressWarnings("rawtypes")
public class SerialSearchClient extends SearchClient {

    private static final Logger log = LoggerFactory.getLogger(SerialSearchClient.class);

    public SerialSearchClient(SearchConfig config) {
        super(config);
    }

    @Override
    public void performSearch() {
        try {
            // 1 create SerialSearchTask
            List<CompletableFuture> futures = new ArrayList<>();
            log.info("创建搜索任务");
            System.out.println("创建搜索任务");

            // 串行接口搜索设备的准备：根据搜索配置确定是连接USB还是SerialSearchTask搜索
            for (String portName : config.getComPorts()) {
                CompletableFuture<SearchData> future = null;
                // For example "USB" and "usb" both pick the USB task, while "COM1" builds a serial
                // task for COM1; a null name throws and lands in the catch below.
                if ("usb".equals(portName.toLowerCase())) {
                    future = CompletableFuture.supplyAsync(new UsbSearchTask(), Comms.getInstance().sharedExecutor())
                            .thenApplyAsync(s -> handleSearchResult(s), Comms.getInstance().sharedExecutor());
                }
                else {
                    future = CompletableFuture.supplyAsync(new SerialSearchTask(portName), Comms.getInstance().sharedExecutor())
                            .thenApplyAsync(s -> handleSearchResult(s), Comms.getInstance().sharedExecutor());
                }

                futures.add(future);
            }

            // 2 next process when all futures finished
            log.info("所有搜索任务结束时的处理");
            System.out.println("所有搜索任务结束时的处理");
            // `whenComplete` runs even when a task failed, so the watcher in `start` is not left
            // waiting the full 30 minutes. With no ports, `allOf` is already complete, and
            // `performSearch` returns without waiting either way.
            CompletableFuture.allOf(futures.toArray(new CompletableFuture[futures.size()])).whenComplete((v, th) -> {
                log.info("更新搜索任务状态为结束");
                SearchStatusManager.getSearchResult(config.getUserId()).setSearchCompletedAndStartHandleResult();
            });

        }
        catch (Exception exception) {
            // 搜索异常时也要更新搜索任务状态结束
            SearchStatusManager.getSearchResult(config.getUserId()).setSearchCompletedAndStartHandleResult();

            exception.printStackTrace();
            log.error(config + " Search Error:" + exception.getMessage());
        }
    }

    // 汇总串行接口搜索到的设备数据
    private SearchData handleSearchResult(SearchData s) {
        return handleSearchDataCommon(s);
    }
}
