package com.elneza.wp.comms.search;

import static org.assertj.core.api.Assertions.assertThat;

import cn.hutool.extra.spring.SpringUtil;

import com.elneza.wp.comms.SocatPty;
import com.elneza.wp.comms.api.SearchApi;
import com.elneza.wp.comms.api.impl.ComPortApiImpl;
import com.elneza.wp.comms.api.impl.SearchApiImpl;
import com.elneza.wp.comms.search.client.SearchClientProvider;
import com.elneza.wp.comms.search.config.SearchConfig;
import com.elneza.wp.comms.search.data.SearchResult;
import com.elneza.wp.comms.spec.modbus.command.profile.ModbusProfileProvider;
import com.elneza.wp.comms.spec.qprotocol.command.profile.BrasanexProfileProvider;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import standin.ups.QProtocolUps;

/**
 * Serial search through SearchApi, as the server starts it, against the Q-protocol stand-in.
 */
class SerialSearchTest {

    /**
     * Starts a search and waits at most 600 × 50 ms, about 30 s, for it to complete. The result is
     * fetched by the config's user id.
     */
    private static SearchResult search(SearchApi searchApi, SearchConfig config) throws InterruptedException {
        assertThat(searchApi.searchDevices(config).getCode()).isEqualTo("000000");
        SearchResult result = searchApi.getSearchResult(config.getUserId());
        for (int i = 0; i < 600 && result.getStatus() < SearchResult.STATUS_SEARCH_COMPLETED_AND_START_TO_HANDLE_RESULT; i++) {
            Thread.sleep(50);
        }
        return result;
    }

    /**
     * Waits at most 100 × 50 ms for STATUS_DONE without asserting; it returns after the last try
     * either way.
     */
    private static void awaitDone(SearchResult result) throws InterruptedException {
        for (int i = 0; i < 100 && result.getStatus() != SearchResult.STATUS_DONE; i++) {
            Thread.sleep(50);
        }
    }

    @Test
    void findsUpsOnItsPortByPiOrFAndNothingOnNoPort() throws Exception {
        try (SocatPty pty = new SocatPty();
             AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(
                     SpringUtil.class, SearchClientProvider.class, SearchApiImpl.class, ComPortApiImpl.class)) {
            QProtocolUps ups = new QProtocolUps(pty.device);
            ups.start();
            // Both profile sets are loaded before any search runs.
            BrasanexProfileProvider.init();
            ModbusProfileProvider.init();
            context.getBean(ComPortApiImpl.class).setComPorts(List.of(pty.program));
            SearchApi searchApi = context.getBean(SearchApi.class);

            SearchResult result = search(searchApi, new SearchConfig(List.of(pty.program)));

            assertThat(result.getDevicesAdded()).singleElement().satisfies(dao -> {
                assertThat(dao.getProtocolId()).isEqualTo(4);
                assertThat(dao.getComPort()).isEqualTo(pty.program);
                assertThat(dao.getBaudRate()).isEqualTo(2400);
                assertThat(dao.getModel()).isEqualTo("LINE-INT");
            });
            // containsSubsequence needs PI before F and allows other commands around them.
            assertThat(ups.getReceived()).containsSubsequence("PI", "F");
            awaitDone(result);

            // A UPS that answers PI is taken by the protocol id it reports.
            ups.setProtocolId(13);
            result = search(searchApi, new SearchConfig(List.of(pty.program)));
            assertThat(result.getDevicesAdded()).singleElement().satisfies(dao -> {
                assertThat(dao.getProtocolId()).isEqualTo(13);
                assertThat(dao.getModel()).isNull();
            });
            ups.stop();
            awaitDone(result);
            // A config with no ports at all must finish with no devices added.
            SearchResult empty = search(searchApi, new SearchConfig(List.of()));
            awaitDone(empty);
            assertThat(empty.getDevicesAdded()).isEmpty();
        }
    }
}
