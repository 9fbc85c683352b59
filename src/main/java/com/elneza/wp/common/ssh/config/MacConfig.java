/*
 * Auto-configuration that registers one ShareMemFuns bean, built with its no-argument constructor,
 * for injection elsewhere.
 */
package com.elneza.wp.common.ssh.config;

import monitor1.ShareMemFuns;

import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.context.annotation.Bean;

@AutoConfiguration
public class MacConfig {

    @Bean
    public ShareMemFuns shareMemFuns(){
        return new ShareMemFuns();
    }

}
