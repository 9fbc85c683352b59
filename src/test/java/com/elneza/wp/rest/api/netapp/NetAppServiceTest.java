/*
 * Runs NetAppService against a local NetAppStandIn cluster through a Spring context that
 * ApplicationContextRunner builds for each test from Forest's auto-configuration and ForestConfig.
 * The cluster starts once on a free port with the credentials admin/secret and is closed after all
 * tests. Tests read and change its public nodePower and actions fields directly. Each service call
 * returns an ApiResult, and the tests check its success flag, code and data.
 */
package com.elneza.wp.rest.api.netapp;

import static org.assertj.core.api.Assertions.assertThat;

import com.dtflys.forest.springboot.ForestAutoConfiguration;
import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.rest.api.domain.ApiResult;
import com.elneza.wp.rest.config.ForestConfig;
import com.elneza.wp.rest.model.netapp.Cluster;
import com.elneza.wp.rest.model.netapp.ClusterNode;
import com.elneza.wp.rest.model.netapp.ClusterNodePowerState;
import com.elneza.wp.rest.model.netapp.NodeDetail;

import java.net.ServerSocket;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.boot.autoconfigure.AutoConfigurationPackage;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;

import standin.netapp.NetAppStandIn;

/** NetAppService through the Forest client as ForestConfig wires it, against the NetApp stand-in. */
class NetAppServiceTest {

    static NetAppStandIn cluster;
    /**
     * Every runner.run starts a fresh context holding these auto-configurations, the Packages
     * marker and NetAppService as a bean, and closes it once the lambda returns.
     */
    static final ApplicationContextRunner runner = new ApplicationContextRunner()
            .withConfiguration(AutoConfigurations.of(ForestAutoConfiguration.class, ForestConfig.class))
            .withUserConfiguration(Packages.class)
            .withBean(NetAppService.class);

    /** The Forest starter scans the application's packages; the program's clients come from ForestConfig. */
    @AutoConfigurationPackage(basePackages = "standin.netapp")
    static class Packages {
    }

    @BeforeAll
    static void start() throws Exception {
        // Port 0 lets the system choose the port; cluster.host() then gives the address to pass to
        // the service.
        cluster = new NetAppStandIn(0, "admin", "secret");
    }

    @AfterAll
    static void stop() {
        cluster.close();
    }

    @Test
    void readsClusterNodesAndPowerState() {
        runner.run(ctx -> {
            NetAppService service = ctx.getBean(NetAppService.class);
            ApiResult<Cluster> info = service.getSystemInfo(cluster.host(), "admin", "secret");
            assertThat(info.isSuccess()).isTrue();
            assertThat(info.getData().getUuid()).isEqualTo(cluster.clusterUuid);
            assertThat(info.getData().getName()).isEqualTo(cluster.clusterName);

            ApiResult<ClusterNode> nodes = service.getNetworkInfo(cluster.host(), "admin", "secret");
            assertThat(nodes.getData().getRecords()).extracting("name").containsExactly("node1", "node2");
            // The second node's uuid is taken from the list, so getNodeInfo is asked by id and
            // must answer with node2.
            String id = nodes.getData().getRecords().get(1).getUuid();
            ApiResult<NodeDetail> node = service.getNodeInfo(cluster.host(), "admin", "secret", id);
            assertThat(node.getData().getName()).isEqualTo("node2");

            // Power states are set on the cluster before the query, so the records must list them
            // in node order: on, then off.
            cluster.nodePower.put("node1", "on");
            cluster.nodePower.put("node2", "off");
            ApiResult<ClusterNodePowerState> power = service.getStorageInfo(cluster.host(), "admin", "secret");
            assertThat(power.getData().getRecords()).extracting("status").containsExactly("on", "off");
        });
    }

    @Test
    void wrongPasswordAndNoServerGiveTheirCodes() {
        runner.run(ctx -> {
            NetAppService service = ctx.getBean(NetAppService.class);
            ApiResult<Cluster> info = service.getSystemInfo(cluster.host(), "admin", "wrong");
            assertThat(info.isFailed()).isTrue();
            // A rejected password gives NET_APP_UNAUTHORIZED and no data.
            assertThat(info.getCode()).isEqualTo(ResultCode.NET_APP_UNAUTHORIZED.getCode());
            assertThat(info.getData()).isNull();

            int free;
            // A port taken from a ServerSocket that has just been closed is expected to have no
            // listener, which must give NET_APP_CONNECTION.
            try (ServerSocket socket = new ServerSocket(0)) {
                free = socket.getLocalPort();
            }
            assertThat(service.getSystemInfo("127.0.0.1:" + free, "admin", "secret").getCode())
                    .isEqualTo(ResultCode.NET_APP_CONNECTION.getCode());
        });
    }

    @Test
    void powerActionReachesTheNode() {
        runner.run(ctx -> {
            NetAppService service = ctx.getBean(NetAppService.class);
            // The request must reach the cluster as the action 'off node1' and change that node's
            // recorded power state.
            ApiResult<Void> result = service.operateNode(cluster.host(), "admin", "secret", "node1", "off");
            assertThat(result.isSuccess()).isTrue();
            assertThat(cluster.actions).contains("off node1");
            assertThat(cluster.nodePower).containsEntry("node1", "off");
        });
    }
}
