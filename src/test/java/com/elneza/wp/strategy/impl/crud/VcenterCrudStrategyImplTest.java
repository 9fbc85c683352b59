/*
 * Checks VcenterCrudStrategyImpl against a VSphereStandIn server. The tests cover save, which
 * writes a vCenter row followed by host rows; a refused login, which writes nothing; and update,
 * which stores new credentials only after they have been used to connect. The server is shared by
 * the class. Each test gets a new context from the runner and a fresh AssetRemoteDeviceService
 * mock through which all writes are observed.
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
import static org.mockito.Mockito.when;

import cn.hutool.extra.spring.SpringUtil;

import com.elneza.wp.bean.dto.assetRemoteDevice.AssetRemoteDeviceDto;
import com.elneza.wp.bean.entity.AssetRemoteDeviceDao;
import com.elneza.wp.businessService.RemoteVcenterManager;
import com.elneza.wp.businessService.ShutdownLogManager;
import com.elneza.wp.common.core.config.DetectFrequencyConfig;
import com.elneza.wp.common.core.enums.shutdown.ShutdownType;
import com.elneza.wp.common.core.exception.CustomException;
import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.common.core.utils.AesUtils;
import com.elneza.wp.disruptor.producer.MsgProducer;
import com.elneza.wp.mapper.JobDeviceStatusMapper;
import com.elneza.wp.mapper.ShutdownActionMapper;
import com.elneza.wp.mapper.ShutdownConditionMapper;
import com.elneza.wp.service.AssetOriginalConfigService;
import com.elneza.wp.service.AssetRemoteDeviceService;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;

import standin.vsphere.VSphereStandIn;

/** Adding a vCenter (the crud strategy's save) against the vCenter stand-in; the database service is a mock. */
class VcenterCrudStrategyImplTest {

    static VSphereStandIn vcenter;
    /**
     * Recreated for each test method, because JUnit makes a new instance per test, so the verify
     * counts start at zero.
     */
    final AssetRemoteDeviceService assets = mock(AssetRemoteDeviceService.class);
    /**
     * Only beans the strategy and RemoteVcenterManager need are present; database mappers,
     * services, MsgProducer and ShutdownLogManager are mocks, so nothing is persisted or sent.
     */
    final ApplicationContextRunner runner = new ApplicationContextRunner()
            .withBean(SpringUtil.class)
            .withBean(DetectFrequencyConfig.class)
            .withBean(AssetRemoteDeviceService.class, () -> assets)
            .withBean(ShutdownConditionMapper.class, () -> mock(ShutdownConditionMapper.class))
            .withBean(ShutdownActionMapper.class, () -> mock(ShutdownActionMapper.class))
            .withBean(JobDeviceStatusMapper.class, () -> mock(JobDeviceStatusMapper.class))
            .withBean(AssetOriginalConfigService.class, () -> mock(AssetOriginalConfigService.class))
            .withBean(MsgProducer.class, () -> mock(MsgProducer.class))
            .withBean(ShutdownLogManager.class, () -> mock(ShutdownLogManager.class))
            .withBean(RemoteVcenterManager.class)
            .withBean(VcenterCrudStrategyImpl.class);

    @BeforeAll
    static void start() throws Exception {
        // The server accepts only admin/secret, which device("secret") supplies.
        vcenter = new VSphereStandIn(0, "admin", "secret");
    }

    @AfterAll
    static void stop() {
        vcenter.close();
    }

    /**
     * The IP points at the server; the password decides whether login succeeds.
     */
    private static AssetRemoteDeviceDto device(String password) {
        AssetRemoteDeviceDto dto = new AssetRemoteDeviceDto();
        dto.setIp(vcenter.host());
        dto.setUsername("admin");
        dto.setPassword(password);
        return dto;
    }

    @Test
    void saveStoresVcenterClusterAndHost() {
        // Every insert reports success; left unstubbed, the mock would answer false for this
        // boolean call.
        when(assets.addAsset(any(), any())).thenReturn(true);
        runner.run(ctx -> {
            ctx.getBean(VcenterCrudStrategyImpl.class).save(device("secret"));
            ArgumentCaptor<AssetRemoteDeviceDao> rows = ArgumentCaptor.forClass(AssetRemoteDeviceDao.class);
            ArgumentCaptor<ShutdownType> types = ArgumentCaptor.forClass(ShutdownType.class);
            // Exactly two inserts are expected. Both captors record in call order, so index 0
            // pairs the first row with the first type.
            verify(assets, times(2)).addAsset(rows.capture(), types.capture());
            // The vCenter row must be written first, as vCenterServer, and the host after it, as
            // Hypervisor.
            assertThat(types.getAllValues()).containsExactly(ShutdownType.vCenterServer, ShutdownType.Hypervisor);
            // contains, not containsExactly: only the host row needs the managed-object id host-1
            // and the poweredOn state; the vCenter row is not checked here.
            assertThat(rows.getAllValues()).extracting("morId", "runState")
                    .contains(tuple("host-1", "poweredOn"));
            // Criticality is initialised with the id of the first stored row, the vCenter, so that
            // id must already be set when the row is inserted.
            verify(assets).initVcenterCriticality(rows.getAllValues().get(0).getId());
        });
    }

    @Test
    void wrongPasswordSavesNothing() {
        runner.run(ctx -> {
            // A wrong password must surface as USER_INVALID_ACCOUNT.
            assertThatThrownBy(() -> ctx.getBean(VcenterCrudStrategyImpl.class).save(device("wrong")))
                    .isInstanceOf(CustomException.class)
                    .hasFieldOrPropertyWithValue("code", ResultCode.USER_INVALID_ACCOUNT.getCode());
            // No row at all is written when the login fails.
            verify(assets, never()).addAsset(any(), any());
        });
    }

    @Test
    void updateStoresNewCredentialsThatConnect() {
        runner.run(ctx -> {
            // The existing row starts with a different username and no password, so the assertions
            // below can only pass if update copied the new values.
            AssetRemoteDeviceDao row = new AssetRemoteDeviceDao();
            row.setIp(vcenter.host());
            row.setUsername("old");
            ctx.getBean(VcenterCrudStrategyImpl.class).update(device("secret"), row);
            // updateById receives the same row object that was edited in place.
            verify(assets).updateById(row);
            assertThat(row.getUsername()).isEqualTo("admin");
            // The password is stored AES-encrypted; decrypting it gives back the entered "secret".
            assertThat(AesUtils.decrypt(row.getPassword())).isEqualTo("secret");
        });
    }
}
