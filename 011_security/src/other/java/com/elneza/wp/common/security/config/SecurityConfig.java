/*
 * Declares the shared authentication beans: handlers for failed authentication and denied access,
 * the password encoder, the token filter and logout handler (both built from the injected
 * TokenApi), and two AuthenticationManagers. Each manager wraps a single DaoAuthenticationProvider
 * around its own user-details source, one for ordinary users and one for MQTT clients, and both
 * compare passwords with CustomPasswordEncoder. Anything that needs the MQTT manager must ask for
 * it by bean name, because the other manager is the primary one.
 */
package com.elneza.wp.common.security.config;

import com.elneza.wp.common.api.security.MqttUserDetailsApi;
import com.elneza.wp.common.api.security.TokenApi;
import com.elneza.wp.common.api.security.UserDetailsApi;
import com.elneza.wp.common.security.config.properties.SecurityProperties;
import com.elneza.wp.common.security.core.encoder.CustomPasswordEncoder;
import com.elneza.wp.common.security.core.filter.TokenAuthenticationFilter;
import com.elneza.wp.common.security.core.handle.AccessDeniedHandlerImpl;
import com.elneza.wp.common.security.core.handle.AuthenticationEntryPointImpl;
import com.elneza.wp.common.security.core.handle.LogoutSuccessHandlerImpl;

import java.util.ArrayList;
import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.AutoConfigureOrder;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Primary;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.ProviderManager;
import org.springframework.security.authentication.dao.DaoAuthenticationProvider;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.security.web.AuthenticationEntryPoint;
import org.springframework.security.web.access.AccessDeniedHandler;

/**
 * Spring Security 配置类
 *
 */
@AutoConfiguration
@EnableConfigurationProperties(SecurityProperties.class)
@AutoConfigureOrder(value = -1)
@RequiredArgsConstructor
public class SecurityConfig {
    /**
     * Filled by the Lombok-generated constructor; since it is passed to setUserDetailsService it
     * must be a UserDetailsService, and it backs only the MQTT manager.
     */
    private final MqttUserDetailsApi mqttUserDetailService;
    /**
     * Account source for the primary user manager below.
     */
    private final UserDetailsApi userDetailService;
    /**
     * 认证失败处理类 Bean
     */
    @Bean
    public AuthenticationEntryPoint authenticationEntryPoint() {
        return new AuthenticationEntryPointImpl();
    }

    /**
     * 权限不够处理器 Bean
     */
    @Bean
    public AccessDeniedHandler accessDeniedHandler() {
        return new AccessDeniedHandlerImpl();
    }

    /**
     * 密码编码器
     */
    @Bean
    public PasswordEncoder passwordEncoder() {
        return new CustomPasswordEncoder();
    }

    /**
     * 认证过滤器
     */
    @Bean
    public TokenAuthenticationFilter tokenAuthenticationFilter(TokenApi tokenApi) {
        return new TokenAuthenticationFilter(tokenApi);
    }

    /**
     * token退出处理器
     */
    @Bean
    public LogoutSuccessHandlerImpl logoutSuccessHandler(TokenApi tokenApi) {
        return new LogoutSuccessHandlerImpl(tokenApi);
    }

    /**
     * Not marked primary, so it is injected only where this bean name is given as a qualifier.
     */
    @Bean(value = "mqttUserAuthenticationManager")
    public AuthenticationManager mqttUserAuthenticationManager() {
        List<AuthenticationProvider> providers = new ArrayList<>();

        // The DAO provider loads the account by username from the service set next, then checks
        // the submitted password against it with the encoder.
        DaoAuthenticationProvider daoAuthenticationProvider = new DaoAuthenticationProvider();
        daoAuthenticationProvider.setUserDetailsService(mqttUserDetailService);
        // @AutoConfiguration turns off bean-method proxying, so this call builds a new
        // CustomPasswordEncoder instead of returning the passwordEncoder bean.
        daoAuthenticationProvider.setPasswordEncoder(passwordEncoder());
        providers.add(daoAuthenticationProvider);

        // With one provider and no parent, the outcome of authenticate is decided by that provider
        // alone.
        return new ProviderManager(providers);
    }



    @Bean(value = "userAuthenticationManager")
    @Primary
    public AuthenticationManager userAuthenticationManager() {
        List<AuthenticationProvider> providers = new ArrayList<>();
        DaoAuthenticationProvider daoAuthenticationProvider = new DaoAuthenticationProvider();
        daoAuthenticationProvider.setUserDetailsService(userDetailService);
        // Also builds its own encoder instance through a direct call, as in the MQTT manager.
        daoAuthenticationProvider.setPasswordEncoder(passwordEncoder());
        providers.add(daoAuthenticationProvider);

        return new ProviderManager(providers);
    }

}
