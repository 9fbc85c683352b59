/*
 * Checks that SshCrudStrategyImpl.update checks the edited credentials against a live SSH host and
 * then copies the edited port and username onto the stored row before saving it. The strategy is
 * built straight from its constructor with mocks. A small GenericApplicationContext supplies
 * SpringUtil and the same DetectFrequencyConfig for any static lookups made through it.
 */
package com.elneza.wp.strategy.impl.crud;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;

import cn.hutool.extra.spring.SpringUtil;

import com.elneza.wp.bean.dto.assetRemoteDevice.AssetRemoteDeviceDto;
import com.elneza.wp.bean.entity.AssetRemoteDeviceDao;
import com.elneza.wp.common.core.config.DetectFrequencyConfig;
import com.elneza.wp.common.core.utils.AesUtils;
import com.elneza.wp.mapper.JobDeviceStatusMapper;
import com.elneza.wp.mapper.ShutdownActionMapper;
import com.elneza.wp.mapper.ShutdownConditionMapper;
import com.elneza.wp.service.AssetRemoteDeviceService;

import org.junit.jupiter.api.Test;
import org.springframework.context.support.GenericApplicationContext;

import standin.ssh.SshHostStandin;

class SshCrudStrategyImplTest {

    @Test
    void updateStoresThePortTheCredentialsWereCheckedOn() throws Exception {
        DetectFrequencyConfig frequency = new DetectFrequencyConfig();
        // This one config object is passed to the constructor and also registered in the context,
        // so both routes see the same ssh setting.
        frequency.setSsh(5000);
        AssetRemoteDeviceService devices = mock(AssetRemoteDeviceService.class);
        SshCrudStrategyImpl strategy = new SshCrudStrategyImpl(devices, mock(ShutdownConditionMapper.class),
                mock(ShutdownActionMapper.class), mock(JobDeviceStatusMapper.class), frequency);
        // Try-with-resources closes the context and then the host, even when an assertion fails.
        try (SshHostStandin host = new SshHostStandin(0); GenericApplicationContext context = new GenericApplicationContext()) {
            host.addUser("admin", "secret");
            context.registerBean(SpringUtil.class);
            context.registerBean(DetectFrequencyConfig.class, () -> frequency);
            // The context must be refreshed before its beans can be looked up.
            context.refresh();
            AssetRemoteDeviceDao stored = new AssetRemoteDeviceDao();
            stored.setIp("127.0.0.1");
            // Port 22 differs from the host's port, so the check after update shows that the port
            // from the edit was copied.
            stored.setPort(22);
            stored.setUsername("old");
            // The stored row holds its password AES-encrypted, matching what update reads.
            stored.setPassword(AesUtils.encrypt("old"));
            AssetRemoteDeviceDto edit = new AssetRemoteDeviceDto();
            edit.setUsername("admin");
            edit.setPassword("secret");
            edit.setPort(host.getPort());

            // Here update takes the new values from edit and the old row from stored, and writes
            // into stored.
            strategy.update(edit, stored);

            assertThat(stored.getPort()).isEqualTo(host.getPort());
            assertThat(stored.getUsername()).isEqualTo("admin");
            // The changed row itself must be passed to updateById.
            verify(devices).updateById(stored);
        }
    }
}
