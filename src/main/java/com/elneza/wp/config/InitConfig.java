package com.elneza.wp.config;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * Initial admin account settings bound from the "init" properties.
 */
@Data
@Component
@ConfigurationProperties(prefix = "init")
public class InitConfig {
    /**
     * Spring's relaxed binding fills these from keys such as init.admin-name. Any key that is not
     * set leaves its field null.
     */
    private String adminName;
    private String adminType;
    private String adminNickName;
    private String adminDesc;
}
