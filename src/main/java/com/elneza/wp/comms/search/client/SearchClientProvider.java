/*
 * Chooses a search client for a config by testing the device type first and then the connection
 * type, and builds a new client on each call.
 */
package com.elneza.wp.comms.search.client;

import com.elneza.wp.common.core.constant.ups.ConnectionType;
import com.elneza.wp.common.core.constant.ups.DeviceType;
import com.elneza.wp.comms.search.config.SearchConfig;

import org.springframework.stereotype.Component;

/**
 * 搜索客户端的提供
 */
@Component
public class SearchClientProvider {

    public SearchClient getSearchClient(SearchConfig searchConfig) {
        if (searchConfig == null) {
            // Null is returned here and also for an unmatched type, so callers must check for it.
            return null;
        }
        // A PDU config gets the SNMP PDU client whatever its connection type, so a PDU config of
        // type modbusTcp still returns PduSnmpSearchClient.
        if (searchConfig.getDeviceType() == DeviceType.PDU.getId()) {
            return new PduSnmpSearchClient(searchConfig);
        } else if (searchConfig.getType() == ConnectionType.serial.getId()) {
            return new SerialSearchClient(searchConfig);
        } else if (searchConfig.getType() == ConnectionType.modbusTcp.getId()) {
            return new ModbusTcpSearchClient(searchConfig);
        } else if (searchConfig.getType() == ConnectionType.snmp.getId()) {
            return new SnmpSearchClient(searchConfig);
        } else if (searchConfig.getType() == ConnectionType.nmc2.getId()) {
            return new NmcMqttSearchClient(searchConfig);
        } else {
            return null;
        }
    }
}
