/*
 * Checks that NetAppClusterCrudStrategyImpl's save, run inside a small Spring context with the
 * Forest HTTP client configuration, stores one row for the cluster and one row per node, and
 * stores nothing when the login is refused. The NetAppStandIn server is started once for the whole
 * class with the admin/secret credentials, and each test builds a fresh context through the
 * runner. Rows reach storage only through the AssetRemoteDeviceService mock, so the tests capture
 * and inspect what would have been written.
 */
package com.elneza.wp.strategy.impl.crud;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.assertj.core.api.Assertions.tuple;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;

import cn.hutool.extra.spring.SpringUtil;

import com.dtflys.forest.springboot.ForestAutoConfiguration;
import com.elneza.wp.bean.dto.assetRemoteDevice.AssetRemoteDeviceDto;
import com.elneza.wp.bean.entity.AssetRemoteDeviceDao;
import com.elneza.wp.businessService.RemoteNetAppManager;
import com.elneza.wp.common.core.config.DetectFrequencyConfig;
import com.elneza.wp.common.core.enums.shutdown.ShutdownType;
import com.elneza.wp.common.core.exception.CustomException;
import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.mapper.JobDeviceStatusMapper;
import com.elneza.wp.mapper.ShutdownActionMapper;
import com.elneza.wp.mapper.ShutdownConditionMapper;
import com.elneza.wp.rest.api.netapp.NetAppService;
import com.elneza.wp.rest.config.ForestConfig;
import com.elneza.wp.service.AssetRemoteDeviceService;

import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;
import org.springframework.boot.autoconfigure.AutoConfigurationPackage;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;

import standin.netapp.NetAppStandIn;

/** Adding a NetApp cluster (the crud strategy's save) against the NetApp stand-in; the database service is a mock. */
class NetAppClusterCrudStrategyImplTest {

    static NetAppStandIn cluster;
    /**
     * JUnit creates a new test instance for each test method, so each test gets a fresh mock and
     * the call counts checked by verify never carry over between tests.
     */
    final AssetRemoteDeviceService assets = mock(AssetRemoteDeviceService.class);
    /**
     * Each runner.run builds a new context from this recipe and closes it afterwards. Beans given
     * with a supplier are the mocks above; the others are created by Spring. Registering
     * SpringUtil as a bean lets it hold this context for any static bean lookups made through it.
     */
    final ApplicationContextRunner runner = new ApplicationContextRunner()
            .withConfiguration(AutoConfigurations.of(ForestAutoConfiguration.class, ForestConfig.class))
            .withUserConfiguration(Packages.class)
            .withBean(SpringUtil.class)
            .withBean(DetectFrequencyConfig.class)
            .withBean(AssetRemoteDeviceService.class, () -> assets)
            .withBean(ShutdownConditionMapper.class, () -> mock(ShutdownConditionMapper.class))
            .withBean(ShutdownActionMapper.class, () -> mock(ShutdownActionMapper.class))
            .withBean(JobDeviceStatusMapper.class, () -> mock(JobDeviceStatusMapper.class))
            .withBean(NetAppService.class)
            .withBean(RemoteNetAppManager.class)
            .withBean(NetAppClusterCrudStrategyImpl.class);

    /** The Forest starter scans the application's packages; the program's clients come from ForestConfig. */
    @AutoConfigurationPackage(basePackages = "standin.netapp")
    static class Packages {
    }

    @BeforeAll
    static void start() throws Exception {
        cluster = new NetAppStandIn(0, "admin", "secret");
        // node2 is switched off so the two node rows differ: node1 keeps its initial state, which
        // the test expects to be stored as poweredOn.
        cluster.nodePower.put("node2", "off");
    }

    @AfterAll
    static void stop() {
        cluster.close();
    }

    /**
     * Only "secret" matches the credentials the cluster was started with; any other password makes
     * the login fail.
     */
    private static AssetRemoteDeviceDto device(String password) {
        AssetRemoteDeviceDto dto = new AssetRemoteDeviceDto();
        dto.setIp(cluster.host());
        dto.setUsername("admin");
        dto.setPassword(password);
        return dto;
    }

    @Test
    void saveStoresTheClusterAndItsNodes() {
        runner.run(ctx -> {
            ctx.getBean(NetAppClusterCrudStrategyImpl.class).save(device("secret"));
            ArgumentCaptor<AssetRemoteDeviceDao> rows = ArgumentCaptor.forClass(AssetRemoteDeviceDao.class);
            // Three inserts are expected: the cluster and its two nodes. The captor keeps
            // arguments in call order, so index 0 must be the cluster row.
            verify(assets, times(3)).addAsset(rows.capture(), any(ShutdownType.class));
            List<AssetRemoteDeviceDao> saved = rows.getAllValues();
            assertThat(saved.get(0).getId()).isEqualTo(cluster.clusterUuid);
            // The stored password must not be the plain text that was entered; the test does not
            // check which form it takes instead.
            assertThat(saved.get(0).getPassword()).isNotEqualTo("secret");
            // AssertJ reads these properties by name. The nodes must follow the cluster in the
            // order node1, node2, and each must point back to the cluster through rootId.
            assertThat(saved.subList(1, 3)).extracting("name", "runState", "rootId")
                    .containsExactly(tuple("node1", "poweredOn", cluster.clusterUuid),
                            tuple("node2", "poweredOff", cluster.clusterUuid));
        });
    }

    @Test
    void wrongPasswordSavesNothing() {
        runner.run(ctx -> {
            // The error code is read through the exception's code property and must be
            // NET_APP_UNAUTHORIZED.
            assertThatThrownBy(() -> ctx.getBean(NetAppClusterCrudStrategyImpl.class).save(device("wrong")))
                    .isInstanceOf(CustomException.class)
                    .hasFieldOrPropertyWithValue("code", ResultCode.NET_APP_UNAUTHORIZED.getCode());
            // A refused login must stop save before any row, including the cluster row, is
            // written.
            verify(assets, never()).addAsset(any(), any());
        });
    }
}
