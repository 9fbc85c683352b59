/*
 * Static factory that picks a SearchClient from a config's connection type: the serial type gives
 * a SerialSearchClient, and a null config or any other type gives null.
 */
package com.elneza.wp.comms.search.client;

import com.elneza.wp.common.core.constant.ups.ConnectionType;
import com.elneza.wp.comms.search.config.SearchConfig;

public class SearchClientProvider {
    private SearchClientProvider() {
    }

    public static SearchClient getSearchClient(SearchConfig searchConfig) {

        if (searchConfig == null) {
            return null;
        }

        if (searchConfig.getType() == ConnectionType.serial.getId()) {
            return new SerialSearchClient(searchConfig);
        }

        return null;
    }
}
