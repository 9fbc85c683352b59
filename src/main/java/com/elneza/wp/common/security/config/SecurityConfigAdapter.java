/*
 * Builds the application's security filter chain: stateless sessions, CSRF and frame options
 * disabled, and the injected entry point and access-denied handler for failures. Public URLs come
 * from three sources: fixed static-asset GET patterns, controller methods marked @PermitAll found
 * by scanning the MVC handler mapping, and the ignore list from IgnoreProperties. Every other
 * request must be authenticated. The scan groups URL patterns by HTTP method and always fills all
 * six method keys, so the chain reads each key without null checks. The token filter is placed
 * before the username/password filter, and form login and logout are bound to /login and /logout.
 */
package com.elneza.wp.common.security.config;

import cn.hutool.core.collection.CollUtil;

import com.elneza.wp.common.security.config.properties.IgnoreProperties;
import com.elneza.wp.common.security.core.filter.TokenAuthenticationFilter;

import jakarta.annotation.security.PermitAll;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import lombok.RequiredArgsConstructor;

import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.AutoConfigureOrder;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.http.HttpMethod;
import org.springframework.security.config.Customizer;
import org.springframework.security.config.annotation.method.configuration.EnableMethodSecurity;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configurers.AbstractHttpConfigurer;
import org.springframework.security.config.annotation.web.configurers.HeadersConfigurer;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.web.AuthenticationEntryPoint;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.security.web.access.AccessDeniedHandler;
import org.springframework.security.web.authentication.UsernamePasswordAuthenticationFilter;
import org.springframework.security.web.authentication.logout.LogoutSuccessHandler;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.mvc.method.RequestMappingInfo;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

/**
 * 拦截器自动配置器
 * <p>
 * 核心是配置 HttpSecurity 配置项
 */
@AutoConfiguration
@AutoConfigureOrder(-1)
@EnableMethodSecurity(securedEnabled = true)
@RequiredArgsConstructor
public class SecurityConfigAdapter {

    private final AuthenticationEntryPoint authenticationEntryPoint;
    private final AccessDeniedHandler accessDeniedHandler;
    private final LogoutSuccessHandler logoutSuccessHandler;
    private final TokenAuthenticationFilter tokenAuthenticationFilter;
    /**
     * Used only to look up the MVC handler mapping bean by name while the chain is being built.
     */
    private final ApplicationContext applicationContext;
    /**
     * Its URLs are matched without an HTTP method, so each one is public for every verb, unlike
     * the annotation-derived patterns.
     */
    private final IgnoreProperties ignoreProperties;

    /**
     * Authorization rules are checked in declared order and the first match decides, so
     * anyRequest().authenticated() must stay last. Static assets are open only for GET; for
     * example, a POST to /logos/x.png falls through to the authenticated rule unless another
     * source permits it.
     */
    @Bean
    SecurityFilterChain filterChain(HttpSecurity httpSecurity) throws Exception {
        // 1、基础configure属性设置
        httpSecurity.cors(Customizer.withDefaults())
                .csrf(AbstractHttpConfigurer::disable)
                .sessionManagement(httpSecuritySessionManagementConfigurer -> httpSecuritySessionManagementConfigurer.sessionCreationPolicy(SessionCreationPolicy.STATELESS))
                .headers(httpSecurityHeadersConfigurer -> httpSecurityHeadersConfigurer.frameOptions(HeadersConfigurer.FrameOptionsConfig::disable))
                .exceptionHandling(configurer -> configurer
                        .authenticationEntryPoint(authenticationEntryPoint)
                        .accessDeniedHandler(accessDeniedHandler)
                );

        // 2、基于 Controller 方法的 @PermitAll 注解和白名单配置，自动匹配需要忽略权限校验的 URL，添加到 Spring Security 配置中。
        Map<HttpMethod, Set<String>> permitAllUrls = getPermitAllUrlsFromAnnotations();
        // 设置每个请求的权限
        httpSecurity.authorizeHttpRequests((requestMatcherRegistry) ->
                requestMatcherRegistry.requestMatchers(HttpMethod.GET, "/", "/assets/**", "/language/*.json", "/help/**", "/logos/**", "/*.html", "/*.json", "/*.png", "/*.ico").permitAll()
                        .requestMatchers(HttpMethod.GET, permitAllUrls.get(HttpMethod.GET).toArray(new String[0])).permitAll()
                        .requestMatchers(HttpMethod.POST, permitAllUrls.get(HttpMethod.POST).toArray(new String[0])).permitAll()
                        .requestMatchers(HttpMethod.DELETE, permitAllUrls.get(HttpMethod.DELETE).toArray(new String[0])).permitAll()
                        .requestMatchers(HttpMethod.PUT, permitAllUrls.get(HttpMethod.PUT).toArray(new String[0])).permitAll()
                        .requestMatchers(HttpMethod.PATCH, permitAllUrls.get(HttpMethod.PATCH).toArray(new String[0])).permitAll()
                        .requestMatchers(HttpMethod.HEAD, permitAllUrls.get(HttpMethod.HEAD).toArray(new String[0])).permitAll()
                        .requestMatchers(ignoreProperties.getUrls().toArray(new String[]{})).permitAll()
                        .anyRequest().authenticated());

        // 3、设置form表单登录权限
        httpSecurity.formLogin(formLoginConfigurer -> formLoginConfigurer
                .loginPage("/login")
                .failureUrl("/login"));

        // 4、设置退出登录
        httpSecurity.logout(httpSecurityLogoutConfigurer -> httpSecurityLogoutConfigurer
                .logoutUrl("/logout")
                .logoutSuccessHandler(logoutSuccessHandler));

        // 5、添加 Token Filter
        httpSecurity.addFilterBefore(tokenAuthenticationFilter, UsernamePasswordAuthenticationFilter.class);
        // An HttpSecurity instance can be built only once, so all configuration above must be
        // applied before this call.
        return httpSecurity.build();
    }

    private Map<HttpMethod, Set<String>> getPermitAllUrlsFromAnnotations() {
        // 初始化结果映射（每个 HTTP 方法对应一个 URL 字符串集合）
        Map<HttpMethod, Set<String>> result = new LinkedHashMap<>();
        // 获取 RequestMappingHandlerMapping：存储所有 Controller 的 HandlerMethod
        RequestMappingHandlerMapping requestMappingHandlerMapping = (RequestMappingHandlerMapping)
                applicationContext.getBean("requestMappingHandlerMapping");

        // 遍历所有请求映射处理器方法（<RequestMappingInfo, HandlerMethod>）
        for (Map.Entry<RequestMappingInfo, HandlerMethod> entry : requestMappingHandlerMapping.getHandlerMethods().entrySet()) {
            HandlerMethod handlerMethod = entry.getValue();
            // 1. 校验方法是否被 @PermitAll 注解标记（无标记则直接跳过）
            if (handlerMethod.hasMethodAnnotation(PermitAll.class)) {
                // 2. 提取当前 HandlerMethod 对应的所有 URL 路径（支持新旧版本 SpringMVC）
                Set<String> patterns = collectPatterns(entry.getKey());
                // A mapping with no resolvable pattern has nothing to permit and is skipped.
                if (CollUtil.isEmpty(patterns)) {
                    continue;
                }
                // 3. 若 HandlerMethod 未指定 HTTP 方法（如 @RequestMapping无 method 属性），默认支持所有 6 种方法
                if (CollUtil.isEmpty(entry.getKey().getMethodsCondition().getMethods())) {
                    // 不处理 OPTIONS 请求
                    addPermitAllUrls(result, HttpMethod.GET, patterns);
                    // All six verbs are added by hand because an empty methods condition means the
                    // handler accepts any verb.
                    addPermitAllUrls(result, HttpMethod.POST, patterns);
                    addPermitAllUrls(result, HttpMethod.PUT, patterns);
                    addPermitAllUrls(result, HttpMethod.DELETE, patterns);
                    addPermitAllUrls(result, HttpMethod.HEAD, patterns);
                    addPermitAllUrls(result, HttpMethod.PATCH, patterns);
                } else {
                    // 4. 遍历每个 HTTP 方法，将 URL 添加到对应方法的集合中
                    entry.getKey().getMethodsCondition().getMethods().forEach(requestMethod -> {
                        // Translates Spring MVC's RequestMethod enum to HttpMethod. OPTIONS and
                        // TRACE fall through to the default branch, so the scan never adds them.
                        switch (requestMethod) {
                            case GET -> addPermitAllUrls(result, HttpMethod.GET, patterns);
                            case POST -> addPermitAllUrls(result, HttpMethod.POST, patterns);
                            case PUT -> addPermitAllUrls(result, HttpMethod.PUT, patterns);
                            case DELETE -> addPermitAllUrls(result, HttpMethod.DELETE, patterns);
                            case HEAD -> addPermitAllUrls(result, HttpMethod.HEAD, patterns);
                            case PATCH -> addPermitAllUrls(result, HttpMethod.PATCH, patterns);
                            default -> {
                                // 其他方法（如 OPTIONS）不处理
                            }
                        }
                    });
                }
            }
        }

        // 5. 确保所有 HTTP 方法都有对应的集合（即使为空）
        result.computeIfAbsent(HttpMethod.GET, k -> new LinkedHashSet<>());
        // These calls ensure that even a verb with no annotated handler has an empty set rather
        // than null, which the chain relies on when it calls get().
        result.computeIfAbsent(HttpMethod.POST, k -> new LinkedHashSet<>());
        result.computeIfAbsent(HttpMethod.PUT, k -> new LinkedHashSet<>());
        result.computeIfAbsent(HttpMethod.DELETE, k -> new LinkedHashSet<>());
        result.computeIfAbsent(HttpMethod.HEAD, k -> new LinkedHashSet<>());
        result.computeIfAbsent(HttpMethod.PATCH, k -> new LinkedHashSet<>());

        // LinkedHashMap and LinkedHashSet keep discovery order, so the matcher arrays follow
        // handler-mapping iteration order.
        return result;
    }

    /**
     * 提取 RequestMappingInfo 中的路径模式（兼容新旧版本 SpringMVC）
     * <p>
     * 优先使用 PathPatternsCondition，否则使用 PatternsCondition
     */
    private Set<String> collectPatterns(RequestMappingInfo info) {
        // A LinkedHashSet drops duplicate patterns and keeps their order.
        Set<String> patterns = new LinkedHashSet<>();
        // PathPatternsCondition（解析 URL 路径，如 "/api/user/{id}"）
        if (info.getPathPatternsCondition() != null) {
            info.getPathPatternsCondition().getPatterns()
                    .forEach(p -> patterns.add(p.getPatternString()));
        } else if (info.getPatternsCondition() != null) {
            // PatternsCondition（解析传统 URL 模式，如 "/api/*"）
            patterns.addAll(info.getPatternsCondition().getPatterns());
        }
        return patterns;
    }

    /**
     * 向结果集合中添加指定 HTTP 方法的 URL 模式
     */
    private void addPermitAllUrls(Map<HttpMethod, Set<String>> urls,
                                  HttpMethod method, Set<String> patterns) {
        // The set for a verb is created on first use, and later calls for the same verb add to it,
        // so patterns from many handlers build up in one set per verb.
        urls.computeIfAbsent(method, k -> new LinkedHashSet<>()).addAll(patterns);
    }
}
