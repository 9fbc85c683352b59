/*
 * Runs once after the application has started, as the ApplicationRunner with order 1, and performs
 * the startup sequence in a fixed order: make sure an admin user exists, set up the system
 * password, notify remote services of the restart, run app initialisation, load API resources and
 * register the service for discovery.
 */
package com.elneza.wp.api.component;

import com.elneza.wp.businessService.AppInitManager;
import com.elneza.wp.businessService.DiscoveryManager;
import com.elneza.wp.businessService.RemoteSpsManager;
import com.elneza.wp.businessService.UserManager;
import com.elneza.wp.common.core.config.ApplicationConfig;
import com.elneza.wp.service.ResourceService;
import com.elneza.wp.service.security.PasswordService;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

/**
 * 系统启动完成后回调方法
 */
@Slf4j
@Order(value = 1)
@Component
@RequiredArgsConstructor
public class InitApplicationRunner implements ApplicationRunner {
    private final AppInitManager appInitManager;
    private final DiscoveryManager discoveryManager;
    private final UserManager userManager;
    private final ResourceService iResourceService;
    private final PasswordService passwordService;
    private final RemoteSpsManager remoteSpsManager;
    private final ApplicationConfig applicationConfig;

    @Override
    public void run(ApplicationArguments args) {
        userManager.createAdminIfAbsent();
        passwordService.initSystemPassword();
        remoteSpsManager.restartNotifySps();

        // Only initialize is guarded, so its failure is logged and startup goes on to the steps
        // below; an exception from any other step leaves run and the remaining steps do not
        // happen.
        try {
            appInitManager.initialize();
        } catch (Exception e) {
            log.error("system init error.", e);
        }

        iResourceService.initApiResources();
        discoveryManager.registerService();
        log.info("brand: {}, version: {}, init completed.", applicationConfig.getBrand(), applicationConfig.getVersion());
    }
}
