/*
 * Exposes three Forest HTTP client interfaces as Spring beans so they can be injected elsewhere.
 * Each factory method asks the shared ForestConfiguration to build a client proxy for its
 * interface. The class-level property source loads common-forest.yml through a YAML factory, so
 * the Forest settings are available when that configuration is built.
 */
package com.elneza.wp.rest.config;

import com.dtflys.forest.config.ForestConfiguration;
import com.elneza.wp.common.core.factory.YamlPropertySourceFactory;
import com.elneza.wp.rest.api.netapp.NetAppApi;
import com.elneza.wp.rest.api.nmc.NmcApi;
import com.elneza.wp.rest.api.sps.SpsApi;

import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.PropertySource;

@AutoConfiguration
@PropertySource(value = "classpath:common-forest.yml", factory = YamlPropertySourceFactory.class)
public class ForestConfig {

    @Bean
    public NetAppApi netAppApi(ForestConfiguration configuration) {
        return configuration.client(NetAppApi.class);
    }

    @Bean
    public NmcApi nmcApi(ForestConfiguration configuration) {
        return configuration.client(NmcApi.class);
    }

    @Bean
    public SpsApi spsApi(ForestConfiguration configuration) {
        return configuration.client(SpsApi.class);
    }
}
