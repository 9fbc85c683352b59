/*
 * Checks SshShutdownStrategyImpl's test run against a local SshHostStandin server: a successful
 * command is sent and logged, a refused or failing command maps to its own error code, and a
 * refused login sends nothing. The SSH host and a small Spring context holding SpringUtil and
 * DetectFrequencyConfig are created once for the class. The recorded commands and the host's
 * answer are reset before each test, because every test shares the host.
 */
package com.elneza.wp.strategy.impl.shutdown;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.catchThrowableOfType;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.ArgumentMatchers.isNull;
import static org.mockito.ArgumentMatchers.startsWith;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;

import cn.hutool.extra.spring.SpringUtil;

import com.elneza.wp.bean.dto.shutdown.ShutdownActionDto;
import com.elneza.wp.bean.dto.shutdown.ShutdownDo;
import com.elneza.wp.bean.entity.AssetRemoteDeviceDao;
import com.elneza.wp.businessService.ShutdownLogManager;
import com.elneza.wp.common.core.config.DetectFrequencyConfig;
import com.elneza.wp.common.core.enums.shutdown.ShutDownAction;
import com.elneza.wp.common.core.exception.CustomException;
import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.common.core.utils.AesUtils;
import com.elneza.wp.service.AssetRemoteDeviceService;
import com.elneza.wp.service.ShutdownActionService;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.support.GenericApplicationContext;

import standin.ssh.SshHostStandin;

class SshShutdownStrategyImplTest {
    private static SshHostStandin host;
    private static GenericApplicationContext context;

    /**
     * A fresh mock per test, since JUnit creates a new instance for each test method; it captures
     * saveLog.
     */
    private final ShutdownLogManager logs = mock(ShutdownLogManager.class);
    private final SshShutdownStrategyImpl strategy =
            new SshShutdownStrategyImpl(mock(AssetRemoteDeviceService.class), mock(ShutdownActionService.class), logs);

    @BeforeAll
    static void start() throws Exception {
        host = new SshHostStandin(0);
        // The only account the host accepts; testRun("wrong") fails at login.
        host.addUser("admin", "secret");
        DetectFrequencyConfig frequency = new DetectFrequencyConfig();
        frequency.setSsh(5000);
        context = new GenericApplicationContext();
        context.registerBean(SpringUtil.class);
        context.registerBean(DetectFrequencyConfig.class, () -> frequency);
        // After refresh, SpringUtil can supply this DetectFrequencyConfig to code that looks it up
        // statically.
        context.refresh();
    }

    @AfterAll
    static void stop() throws Exception {
        host.close();
        context.close();
    }

    @BeforeEach
    void reset() {
        // Clearing the commands and setting the answer back to exit 0 with no output keeps one
        // test's setup out of the next.
        host.getCommands().clear();
        host.answerWith(0, "");
    }

    @Test
    void testRunSendsTheActionCommandToTheHost() {
        strategy.logImmediateShutdown(testRun(ShutDownAction.SHUT_DOWN_H_NOW.getValue(), null, "secret"), null);

        assertThat(host.getCommands()).containsExactly("shutdown -h now");
        // The log must record success as "true", exit code 0, a message beginning with the command
        // that ran, and null as the last argument.
        verify(logs).saveLog(any(), any(), eq("true"), eq(0), startsWith("ran: shutdown -h now"), isNull());
    }

    @Test
    void refusedCommandAndWrongPasswordFailTheTestRun() {
        // Exit status 1 with this text must map to SSH_HAVE_NOT_PERMISSIONS.
        host.answerWith(1, "Permission denied");
        CustomException refused = catchThrowableOfType(CustomException.class, () -> strategy.logImmediateShutdown(
                testRun(ShutDownAction.CUSTOM_ACTION.getValue(), "poweroff", "secret"), null));
        assertThat(refused.getCode()).isEqualTo(ResultCode.SSH_HAVE_NOT_PERMISSIONS.getCode());
        // The custom command is sent as given, and it was sent even though it was refused.
        assertThat(host.getCommands()).containsExactly("poweroff");

        // Exit status 127 must map to SSH_CMD_RUN_FAILED instead.
        host.answerWith(127, "poweroff: not found");
        CustomException notFound = catchThrowableOfType(CustomException.class, () -> strategy.logImmediateShutdown(
                testRun(ShutDownAction.CUSTOM_ACTION.getValue(), "poweroff", "secret"), null));
        assertThat(notFound.getCode()).isEqualTo(ResultCode.SSH_CMD_RUN_FAILED.getCode());

        // Cleared so the empty check below shows that the failed login ran nothing.
        host.getCommands().clear();
        CustomException denied = catchThrowableOfType(CustomException.class, () -> strategy.logImmediateShutdown(
                testRun(ShutDownAction.POWEROFF.getValue(), null, "wrong"), null));
        // a refused login (an IOException from sshd) is a connection failure, not a timeout
        assertThat(denied.getCode()).isEqualTo(ResultCode.SSH_CONNECTION_FAIL.getCode());
        assertThat(host.getCommands()).isEmpty();
    }

    /**
     * Builds a test run aimed at the local host's port as admin; the password is AES-encrypted, as
     * stored rows hold it.
     */
    private static ShutdownDo testRun(Integer action, String customAction, String password) {
        AssetRemoteDeviceDao device = new AssetRemoteDeviceDao();
        device.setIp("127.0.0.1");
        device.setPort(host.getPort());
        device.setUsername("admin");
        device.setPassword(AesUtils.encrypt(password));
        ShutdownActionDto dto = new ShutdownActionDto();
        dto.setActionValue(action);
        dto.setCustomAction(customAction);
        ShutdownDo shutdownDo = new ShutdownDo();
        shutdownDo.setAssetRemoteDeviceDao(device);
        shutdownDo.setShutdownActionDto(dto);
        return shutdownDo;
    }
}
