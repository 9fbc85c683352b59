package com.elneza.wp.config;

import cn.hutool.core.lang.Validator;
import cn.hutool.core.net.NetUtil;

import com.baomidou.dynamic.datasource.DynamicRoutingDataSource;

import java.util.Map;

import javax.sql.DataSource;

import lombok.extern.slf4j.Slf4j;

import org.flywaydb.core.Flyway;
import org.springframework.context.annotation.Configuration;

/**
 * Migrates the master and slave databases with Flyway while this bean is created, so the beans
 * that read settings before the web server starts (@DependsOn("flywayConfig")) find their tables.
 * Spring Boot's own Flyway auto-configuration knows one datasource only and is switched off.
 */
@Slf4j
@Configuration
public class FlywayConfig {

    /**
     * Migration scripts of each datasource of spring.datasource.dynamic.
     */
    private static final Map<String, String> LOCATIONS = Map.of(
            "master", "classpath:db/migration",
            "slave", "classpath:db/slave");

    public FlywayConfig(DataSource dataSource) {
        Map<String, DataSource> dataSources = ((DynamicRoutingDataSource) dataSource).getDataSources();
        LOCATIONS.forEach((name, location) -> {
            int applied = Flyway.configure()
                    .dataSource(dataSources.get(name))
                    .locations(location)
                    .load()
                    .migrate()
                    .migrationsExecuted;
            log.info("datasource {}: {} migrations applied.", name, applied);
        });
    }

    /**
     * INET_ATON for H2 (alias made in db/migration): the IPv4 address as a number, null for
     * anything else, as in MySQL.
     */
    public static Long inetAton(String ip) {
        return Validator.isIpv4(ip) ? NetUtil.ipv4ToLong(ip) : null;
    }
}
