/*
 * Supplies the shared security beans: the entry point and access-denied handler for rejected
 * requests, the password encoder, and the token filter and logout handler, both built on TokenApi.
 * It also builds two authentication managers, each wrapping one DaoAuthenticationProvider over a
 * different user source (MQTT users or web users) with the same encoder bean. The web manager is
 * primary, so unqualified injections receive it. The white-list.yml file is loaded here and bound
 * into IgnoreProperties, which the filter-chain configuration reads for its public URLs.
 */
package com.elneza.wp.common.security.config;

import com.elneza.wp.common.api.auth.MqttUserDetailService;
import com.elneza.wp.common.api.auth.TokenApi;
import com.elneza.wp.common.api.auth.UserDetailsApi;
import com.elneza.wp.common.core.factory.YamlPropertySourceFactory;
import com.elneza.wp.common.security.config.properties.IgnoreProperties;
import com.elneza.wp.common.security.core.encoder.PasswordEncoderImpl;
import com.elneza.wp.common.security.core.filter.TokenAuthenticationFilter;
import com.elneza.wp.common.security.core.handler.AccessDeniedHandlerImpl;
import com.elneza.wp.common.security.core.handler.TokenLogoutSuccessHandler;
import com.elneza.wp.common.security.core.handler.UnauthorizedEntryPoint;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.AutoConfigureOrder;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Primary;
import org.springframework.context.annotation.PropertySource;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.ProviderManager;
import org.springframework.security.authentication.dao.DaoAuthenticationProvider;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.security.web.AuthenticationEntryPoint;
import org.springframework.security.web.access.AccessDeniedHandler;

/**
 * 安全自动配置器
 */
@AutoConfiguration
@AutoConfigureOrder(-1)
@EnableConfigurationProperties(IgnoreProperties.class)
@PropertySource(value = "classpath:white-list.yml", factory = YamlPropertySourceFactory.class)
@RequiredArgsConstructor
public class SecurityConfig {

    /**
     * Injected through the Lombok-generated constructor and used only by the MQTT authentication
     * manager.
     */
    private final MqttUserDetailService mqttUserDetailService;
    /**
     * Declared as UserDetailsApi but passed where a UserDetailsService is expected, so this type
     * must be assignable to UserDetailsService for the web manager call to compile.
     */
    private final UserDetailsApi userDetailService;

    /**
     * 处理匿名用户访问无权限资源时的异常
     */
    @Bean
    public AuthenticationEntryPoint authenticationEntryPoint() {
        return new UnauthorizedEntryPoint();
    }

    /**
     * 处理登录用户访问无权限资源时的异常
     */
    @Bean
    public AccessDeniedHandler accessDeniedHandler() {
        return new AccessDeniedHandlerImpl();
    }

    /**
     * Security 对密码进行加密
     */
    @Bean
    public PasswordEncoder passwordEncoder() {
        return new PasswordEncoderImpl();
    }

    /**
     * Security Token 认证过滤器
     */
    @Bean
    public TokenAuthenticationFilter tokenAuthenticationFilter(TokenApi tokenApi) {
        // The same TokenApi bean is shared with the logout handler, so token parsing and token
        // removal go through one component.
        return new TokenAuthenticationFilter(tokenApi);
    }

    /**
     * 登出成功处理器
     */
    @Bean
    public TokenLogoutSuccessHandler logoutSuccessHandler(TokenApi tokenApi) {
        return new TokenLogoutSuccessHandler(tokenApi);
    }

    /**
     * mqtt认证管理器
     */
    @Bean({"mqttUserAuthenticationManager"})
    public AuthenticationManager mqttUserAuthenticationManager(PasswordEncoder passwordEncoder) {
        // Registered under an explicit name because the primary manager wins unqualified
        // injection; code that checks MQTT credentials must ask for this bean by name.
        return createAuthenticationManager(mqttUserDetailService, passwordEncoder);
    }

    /**
     * Web系统用户认证管理器
     */
    @Bean({"userAuthenticationManager"})
    @Primary
    public AuthenticationManager userAuthenticationManager(PasswordEncoder passwordEncoder) {
        // Marked @Primary so any unqualified AuthenticationManager injection resolves here and not
        // to the MQTT manager.
        return createAuthenticationManager(userDetailService, passwordEncoder);
    }

    private AuthenticationManager createAuthenticationManager(UserDetailsService userDetailsService, PasswordEncoder passwordEncoder) {
        // Each call builds a fresh provider and ProviderManager, so the two managers share nothing
        // but the encoder.
        DaoAuthenticationProvider authenticationProvider = new DaoAuthenticationProvider(userDetailsService);
        // Without this call the provider keeps its own default encoder, and hashes produced by
        // PasswordEncoderImpl would not be checked with the same algorithm.
        authenticationProvider.setPasswordEncoder(passwordEncoder);
        // With a single provider in the list, that provider's answer decides the outcome of every
        // authentication.
        return new ProviderManager(List.of(authenticationProvider));
    }
}
