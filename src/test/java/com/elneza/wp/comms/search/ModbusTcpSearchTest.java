package com.elneza.wp.comms.search;

import static org.assertj.core.api.Assertions.assertThat;

import cn.hutool.extra.spring.SpringUtil;

import com.elneza.wp.common.core.constant.ups.ConnectionType;
import com.elneza.wp.common.core.constant.ups.DeviceType;
import com.elneza.wp.comms.api.SearchApi;
import com.elneza.wp.comms.api.impl.SearchApiImpl;
import com.elneza.wp.comms.search.client.SearchClientProvider;
import com.elneza.wp.comms.search.config.SearchConfig;
import com.elneza.wp.comms.search.data.SearchResult;
import com.elneza.wp.comms.spec.modbus.command.profile.ModbusProfileProvider;

import java.net.ServerSocket;
import java.util.List;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import standin.ups.ModbusUps;

/**
 * Modbus TCP search through SearchApi: the UDP discovery on port 9090 (fixed in the search
 * client), then the Modbus identifier read, against the Modbus stand-in.
 */
class ModbusTcpSearchTest {

    @Test
    void findsModbusUpsByIp() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        ModbusUps ups = new ModbusUps();
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(
                SpringUtil.class, SearchClientProvider.class, SearchApiImpl.class)) {
            // The discovery port is fixed, so a busy 9090 aborts the test, which JUnit reports as
            // skipped rather than failed.
            try {
                ups.startUdp(9090);
            } catch (java.net.BindException e) {
                Assumptions.abort("UDP port 9090 in use");
            }
            ups.startTcp(port);
            // Modbus profiles are loaded before the search starts.
            ModbusProfileProvider.init();
            SearchConfig config = new SearchConfig("modbus-user");
            config.setType(ConnectionType.modbusTcp.getId());
            config.setDeviceType(DeviceType.UPS.getId());
            config.setIpType(2);
            config.setIps(List.of("127.0.0.1"));
            config.setPort(port);
            SearchApi searchApi = context.getBean(SearchApi.class);

            // "000000" is the code for a search that started.
            assertThat(searchApi.searchDevices(config).getCode()).isEqualTo("000000");
            SearchResult result = searchApi.getSearchResult("modbus-user");
            // At most 300 tries 50 ms apart, about 15 s. The loop does not assert; if the search
            // never completes, the assertions below fail instead.
            for (int i = 0; i < 300 && result.getStatus() < SearchResult.STATUS_SEARCH_COMPLETED_AND_START_TO_HANDLE_RESULT; i++) {
                Thread.sleep(50);
            }

            assertThat(result.getDevicesAdded()).singleElement().satisfies(dao -> {
                assertThat(dao.getProtocolId()).isEqualTo(256);
                assertThat(dao.getIp()).isEqualTo("127.0.0.1");
                assertThat(dao.getPort()).isEqualTo(port);
                assertThat(dao.getSerialNumber()).isEqualTo(ups.getSerialNumber());
            });
        } finally {
            ups.stop();
        }
    }
}
