/*
 * Chooses a SearchClient implementation for a SearchConfig. The device type is checked first;
 * otherwise the connection type id selects a serial, Modbus TCP, SNMP or NMC2 client. A null
 * config or an unmatched type yields null, so callers must handle a null result.
 */
package com.elneza.wp.comms.search.client;

import com.elneza.wp.common.core.constant.ups.ConnectionType;
import com.elneza.wp.common.core.constant.ups.DeviceType;
import com.elneza.wp.comms.search.config.SearchConfig;

import org.springframework.stereotype.Component;

@Component
public class SearchClientProvider {

    public SearchClient createSearchClient(SearchConfig config) {
        if (config == null) {
            return null;
        }

        // Because this check comes first, a PDU gets a PduSearchClient whatever its connection
        // type.
        if (config.getDeviceType() == DeviceType.PDU.getId()) {
            return new PduSearchClient(config);
        }

        if (config.getType() == ConnectionType.serial.getId()) {
            return new SerialSearchClient(config);
        }

        if (config.getType() == ConnectionType.modbusTcp.getId()) {
            return new ModbusTcpSearchClient(config);
        }

        if (config.getType() == ConnectionType.snmp.getId()) {
            return new SnmpSearchClient(config);
        }

        if (config.getType() == ConnectionType.nmc2.getId()){
            return new Nmc2SearchClient(config);
        }

        return null;
    }
}
