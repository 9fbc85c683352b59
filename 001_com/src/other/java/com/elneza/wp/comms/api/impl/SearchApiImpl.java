/*
 * Eager singleton for device discovery. searchDevices starts a search client for serial
 * configurations and refuses while a search is already running. getSearchResult reads the status
 * manager's result under a fixed key. A third method lists the protocol ids that may be added by
 * hand.
 */
package com.elneza.wp.comms.api.impl;

import com.elneza.wp.common.core.constant.ups.ConnectionType;
import com.elneza.wp.comms.search.client.SearchClient;
import com.elneza.wp.comms.search.client.SearchClientProvider;
import com.elneza.wp.comms.search.config.SearchConfig;
import com.elneza.wp.comms.search.data.SearchResult;
import com.elneza.wp.comms.search.service.SearchStatusManager;
import com.elneza.wp.comms.spec.modbus.ModbusProtocolProvider;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SearchApiImpl {
    private static final Logger log = LoggerFactory.getLogger(SearchApiImpl.class);


    private static SearchApiImpl instance = new SearchApiImpl();

    public static SearchApiImpl getInstance() {
        return instance;
    }

    /**
     * Synchronized, so calls on this instance run one at a time and the in-progress check and the
     * start happen under one lock.
     */
    public synchronized boolean searchDevices(SearchConfig searchConfig) {
        if (SearchStatusManager.isSearchInProgress()) {
            log.info("DEVICE_SEARCH_TASK_IN_PROGRESS");
            return false;
        }

        //根据连接类型新建SearchClient
        ConnectionType type = ConnectionType.idOf(searchConfig.getType());
        // Only the serial type starts a client; any other type returns false without starting
        // anything.
        switch (type) {
            case serial:
                log.info("start search client");
                SearchClient searchClient = SearchClientProvider.getSearchClient(searchConfig);
                // A return of true means a client was started, not that the search has finished;
                // results come later through getSearchResult.
                searchClient.start();
                break;
            default:
                return false;
        }
        return true;
    }

    public SearchResult getSearchResult() {
        return SearchStatusManager.getSearchResult("00000000-0000-0000-0000-000000000000");
    }

    public List<Integer> getProtocolIdsSupportManuallyAdded() {
        List<Integer> result = new ArrayList<>();

        // All the modbus protocols
        result.addAll(ModbusProtocolProvider.getKeys());

        // Additional fixed protocol ids
        result.add(254);
        // The list holds the Modbus keys first, then 254, 253 and 252 in that order, with no
        // duplicate removal.
        result.add(253);
        result.add(252);

        return result;
    }


    private SearchApiImpl() {

    }


}
