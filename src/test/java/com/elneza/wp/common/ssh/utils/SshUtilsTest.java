package com.elneza.wp.common.ssh.utils;

import static org.assertj.core.api.Assertions.assertThat;

import cn.hutool.extra.spring.SpringUtil;

import com.elneza.wp.common.core.config.DetectFrequencyConfig;
import com.elneza.wp.common.ssh.domain.SshAuthInfo;
import com.elneza.wp.common.ssh.domain.SshParam;
import com.elneza.wp.common.ssh.domain.SshResult;
import com.elneza.wp.common.ssh.enums.SshLoginType;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import org.apache.sshd.common.config.keys.writer.openssh.OpenSSHKeyPairResourceWriter;
import org.junit.jupiter.api.Test;
import org.springframework.context.support.GenericApplicationContext;

import standin.ssh.SshHostStandin;

class SshUtilsTest {

    @Test
    void keyLoginRunsCommandOnHost() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(256);
        KeyPair keyPair = generator.generateKeyPair();
        ByteArrayOutputStream pem = new ByteArrayOutputStream();
        // The private key is written in OpenSSH format with the comment "test" and no passphrase
        // (null); its text is passed through SshParam's publicKey field.
        OpenSSHKeyPairResourceWriter.INSTANCE.writePrivateKey(keyPair, "test", null, pem);
        DetectFrequencyConfig frequency = new DetectFrequencyConfig();
        frequency.setSsh(5000);
        try (SshHostStandin host = new SshHostStandin(0); GenericApplicationContext context = new GenericApplicationContext()) {
            // The host accepts only this public key, and only for the user operator.
            host.addKey("operator", keyPair.getPublic());
            context.registerBean(SpringUtil.class);
            // The supplier hands back the instance built above, so the bean carries ssh = 5000.
            context.registerBean(DetectFrequencyConfig.class, () -> frequency);
            context.refresh();

            SshAuthInfo auth = SshUtils.initAuth(SshParam.builder().host("127.0.0.1").port(host.getPort()).username("operator")
                    .loginType(SshLoginType.PUBLIC_KEY).KeyName("test").publicKey(pem.toString(StandardCharsets.UTF_8)).build());
            assertThat(auth).isNotNull();
            SshResult result = SshUtils.runCmd("init 0", auth);
            SshUtils.clearAuth("127.0.0.1", "operator");

            assertThat(result.isSuccess()).isTrue();
            assertThat(result.getInfo()).isEqualTo("ran: init 0\\n");
            // containsExactly proves the command reached the host once and nothing else was run.
            assertThat(host.getCommands()).containsExactly("init 0");
        }
    }
}
