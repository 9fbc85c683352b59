package com.elneza.wp.common.sps.service;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.dtflys.forest.springboot.ForestAutoConfiguration;
import com.elneza.wp.common.core.exception.CustomException;
import com.elneza.wp.rest.config.ForestConfig;
import com.elneza.wp.rest.model.sps.PowerSource;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.boot.autoconfigure.AutoConfigurationPackage;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;

import standin.sps.SpsAgentStandIn;

/** SpsRestService through the Forest client as ForestConfig wires it, against the SPS agent stand-in. */
class SpsRestServiceTest {

    SpsAgentStandIn sps;
    /**
     * Nothing starts until run is called; each run builds its own context and closes it when the
     * lambda returns, so no Forest client state carries over between tests.
     */
    final ApplicationContextRunner runner = new ApplicationContextRunner()
            .withConfiguration(AutoConfigurations.of(ForestAutoConfiguration.class, ForestConfig.class))
            .withUserConfiguration(Packages.class)
            .withBean(SpsRestService.class);

    /** The Forest starter scans the application's packages; the program's clients come from ForestConfig. */
    @AutoConfigurationPackage(basePackages = "standin.sps")
    static class Packages {
    }

    @BeforeEach
    void start() throws Exception {
        sps = new SpsAgentStandIn(0, "admin", "secret");
    }

    @AfterEach
    void stop() {
        sps.close();
    }

    private void bind(SpsRestService service, String password, Map<String, Map> spsLoginMap) {
        PowerSource powerSource = new PowerSource();
        powerSource.setName("ups-1");
        powerSource.setMqttAuth("key|secret");
        service.loginAndApplySettings(powerSource, null, "admin", password, sps.baseUrl() + SpsAgentStandIn.LOGIN_PATH,
                sps.baseUrl() + SpsAgentStandIn.PUSH_PATH, spsLoginMap, "127.0.0.1", sps.clientId);
    }

    @Test
    void loginThenPushReachesTheAgent() {
        runner.run(ctx -> {
            Map<String, Map> spsLoginMap = new HashMap<>();
            bind(ctx.getBean(SpsRestService.class), "secret", spsLoginMap);
            // An empty map means no failed login was recorded; the failure test shows that an
            // entry appears only when the agent refuses.
            assertThat(spsLoginMap).isEmpty();
            assertThat(sps.logins).containsExactly(sps.clientId);
            assertThat(sps.pushes).hasSize(1);
            assertThat(sps.pushes.get(0).getJSONObject("powerSource").getStr("name")).isEqualTo("ups-1");
            assertThat(sps.pushes.get(0).getJSONObject("powerSource").getStr("mqttAuth")).isEqualTo("key|secret");
        });
    }

    @Test
    void wrongPasswordFailsAndKeepsTheAgentsAnswer() {
        runner.run(ctx -> {
            Map<String, Map> spsLoginMap = new HashMap<>();
            assertThatThrownBy(() -> bind(ctx.getBean(SpsRestService.class), "wrong", spsLoginMap))
                    .isInstanceOf(CustomException.class);
            // The agent's code and message are kept under the address that bind passed, even
            // though the call itself threw.
            assertThat(spsLoginMap.get("127.0.0.1")).containsEntry("code", 401).containsEntry("msg", "account or password error");
            // No push follows a refused login.
            assertThat(sps.pushes).isEmpty();
        });
    }
}
