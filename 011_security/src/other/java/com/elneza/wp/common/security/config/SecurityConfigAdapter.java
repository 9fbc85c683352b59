/*
 * Builds the application's stateless HTTP security filter chain. While it is built, every Spring
 * MVC handler method carrying a method-level @PermitAll is scanned and its URL patterns are
 * grouped by HTTP method. Those patterns, a fixed list of static-resource GET paths and the URLs
 * from SecurityProperties are opened to anyone, and every other request must be authenticated. The
 * chain uses the entry point, access-denied handler, logout handler and token filter beans
 * declared in SecurityConfig, and puts the token filter earlier than the form-login filter.
 */
package com.elneza.wp.common.security.config;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.ArrayUtil;

import com.elneza.wp.common.core.utils.CollectionUtils;
import com.elneza.wp.common.security.config.properties.SecurityProperties;
import com.elneza.wp.common.security.core.filter.TokenAuthenticationFilter;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import jakarta.annotation.security.PermitAll;

import java.util.ArrayList;
import java.util.List;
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
import org.springframework.security.web.util.matcher.AntPathRequestMatcher;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.mvc.method.RequestMappingInfo;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

/**
 * Spring Security configuration class适配器：
 *
 * 1. {@link AuthenticationEntryPoint}：认证失败Handler
 * 2. {@link AccessDeniedHandler}：无访问Handler
 * 3. {@link LogoutSuccessHandler}：退出成功Handler
 * 4. {@link TokenAuthenticationFilter}：Authentication认证过滤器
 *
 * 白名单url：{@link SecurityProperties}
 */
@AutoConfiguration
@AutoConfigureOrder(value = -1)
@EnableMethodSecurity(securedEnabled = true)
@RequiredArgsConstructor
public class SecurityConfigAdapter {
    /**
     * These four arrive through the Lombok-generated constructor and are wired into the chain in
     * filterChain.
     */
    private final AuthenticationEntryPoint authenticationEntryPoint;
    private final AccessDeniedHandler accessDeniedHandler;
    private final LogoutSuccessHandler logoutSuccessHandler;
    private final TokenAuthenticationFilter tokenAuthenticationFilter;

    private final ApplicationContext applicationContext;

    // 白名单
    private final SecurityProperties ignoreProperties;

    private AntPathRequestMatcher[] getWhiteUrls(){
        // 根据白名单url创建pathMatcher
        List<String> urls = ignoreProperties.getUrls();
        List<AntPathRequestMatcher> list = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(urls)) {
            urls.forEach(s -> {
                list.add(new AntPathRequestMatcher(s));
            });

        }

        return ArrayUtil.toArray(list, AntPathRequestMatcher.class);
    }

    /**
     * CSRF is disabled and sessions are STATELESS, so no HttpSession keeps authentication between
     * requests and each request has to authenticate again; frame options are also disabled, so
     * responses may be shown inside frames.
     */
    @Bean
    SecurityFilterChain filterChain(HttpSecurity httpSecurity) throws Exception {
        // 1. 设置错误处理
        httpSecurity.cors(Customizer.withDefaults()).csrf(AbstractHttpConfigurer::disable)
                .sessionManagement(e -> e.sessionCreationPolicy(SessionCreationPolicy.STATELESS))
                .headers(e -> e.frameOptions(HeadersConfigurer.FrameOptionsConfig::disable))
                .exceptionHandling(e -> e.authenticationEntryPoint(authenticationEntryPoint)
                .accessDeniedHandler(accessDeniedHandler));

        // 获取匿名权限的URL们
        Multimap<HttpMethod, String> permitAllUrls = getPermitAllUrlsFromAnnotations();

        // 2, 设置请求白名单
        httpSecurity.authorizeHttpRequests(requestMatcherRegistry -> {
                    // Matchers are checked in declaration order and the first match decides;
                    // anyRequest().authenticated() is added by the second authorizeHttpRequests
                    // call on the same registry, so it stays last and only catches requests
                    // nothing here matched. For a method with no @PermitAll handlers, the multimap
                    // returns an empty collection, giving an empty array. The SecurityProperties
                    // patterns are given without a method, so they open every HTTP method.
                    requestMatcherRegistry
                            // 静态资源
                            .requestMatchers(HttpMethod.GET,"/", "/assets/**", "/language/*.json", "/help/**",
                                    "/logos/**", "/*.html","/*.json", "/*.png", "/*.ico")
                            .permitAll()
                    // 添加PermitAll注解认证通过的url
                            .requestMatchers(HttpMethod.GET, permitAllUrls.get(HttpMethod.GET).toArray(new String[0])).permitAll()
                            .requestMatchers(HttpMethod.POST, permitAllUrls.get(HttpMethod.POST).toArray(new String[0])).permitAll()
                            .requestMatchers(HttpMethod.DELETE, permitAllUrls.get(HttpMethod.DELETE).toArray(new String[0])).permitAll()
                            .requestMatchers(HttpMethod.PUT, permitAllUrls.get(HttpMethod.PUT).toArray(new String[0])).permitAll()
                            .requestMatchers(HttpMethod.PATCH, permitAllUrls.get(HttpMethod.PATCH).toArray(new String[0])).permitAll()
                            .requestMatchers(HttpMethod.HEAD, permitAllUrls.get(HttpMethod.HEAD).toArray(new String[0])).permitAll()
                    // 自定义添加进去的url
                            .requestMatchers(ignoreProperties.getUrls().toArray(new String[0])).permitAll();
                })
                // 其余所有请求都需要鉴权认证通过
                .authorizeHttpRequests(requestMatcherRegistry -> requestMatcherRegistry.anyRequest().authenticated());

        // 3. 设置登录
        httpSecurity.formLogin(e -> e.loginPage("/login").failureUrl("/login"));

        // 4. 设置退出登录
        httpSecurity.logout(e -> e.logoutUrl("/logout").logoutSuccessHandler(logoutSuccessHandler));

        // 5. 设置过滤器
        httpSecurity.addFilterBefore(tokenAuthenticationFilter, UsernamePasswordAuthenticationFilter.class);

        // By now formLogin has made /login the credential processing URL, redirecting failures
        // back to /login; logout at /logout accepts any method because CSRF is off and then hands
        // off to the token-based logout handler.
        return httpSecurity.build();
    }

    /**
     * 获得添加@PermitAll注解方法对应的URL列表
     */
    private Multimap<HttpMethod, String> getPermitAllUrlsFromAnnotations() {
        // HashMultimap keeps each URL once per method, so a pattern mapped by several annotated
        // handlers appears only once under each method.
        HashMultimap<HttpMethod, String> multimap = HashMultimap.create();

        // Fetched by bean name and cast; the mapping must be resolvable when this chain is built,
        // since its registered handler methods are what gets scanned.
        RequestMappingHandlerMapping handlerMapping = (RequestMappingHandlerMapping) applicationContext.getBean("requestMappingHandlerMapping");
        // 获得所有的handlerMethods
        Map<RequestMappingInfo, HandlerMethod> handlerMethodMap = handlerMapping.getHandlerMethods();

        // Each entry pairs one request mapping with the controller method that serves it.
        for (Map.Entry<RequestMappingInfo, HandlerMethod> entry : handlerMethodMap.entrySet()) {
            HandlerMethod handlerMethod = entry.getValue();
            // Only an annotation on the handler method itself counts. Patterns are read from
            // whichever patterns condition the mapping uses.
            if (handlerMethod.hasMethodAnnotation(PermitAll.class)) {
                // Every pattern of the mapping is opened; for example, @PermitAll on a method
                // mapped to "/a" and "/b" adds both.
                Set<String> urls = entry.getKey().getPatternValues();
                Set<RequestMethod> methods = entry.getKey().getMethodsCondition().getMethods();
                // 如果@RequestMapping不包含请求方法，全部符合
                if (CollUtil.isEmpty(methods)) {
                    // An empty methods condition means the mapping answers any method, so the
                    // patterns go under all six methods that filterChain configures; OPTIONS and
                    // TRACE are not added.
                    multimap.putAll(HttpMethod.GET, urls);
                    multimap.putAll(HttpMethod.POST, urls);
                    multimap.putAll(HttpMethod.PUT, urls);
                    multimap.putAll(HttpMethod.DELETE, urls);
                    multimap.putAll(HttpMethod.HEAD, urls);
                    multimap.putAll(HttpMethod.PATCH, urls);
                } else {
                    // Same set as methods; each declared method adds the patterns under itself
                    // only, so @PermitAll with @PostMapping("/x") yields POST -> "/x" while GET on
                    // "/x" still needs authentication.
                    entry.getKey().getMethodsCondition().getMethods().forEach(requestMethod -> {
                        switch (requestMethod) {
                            case GET: multimap.putAll(HttpMethod.GET, urls); break;
                            case POST: multimap.putAll(HttpMethod.POST, urls); break;
                            case PUT: multimap.putAll(HttpMethod.PUT, urls); break;
                            case DELETE: multimap.putAll(HttpMethod.DELETE, urls); break;
                            case HEAD: multimap.putAll(HttpMethod.HEAD, urls); break;
                            case PATCH: multimap.putAll(HttpMethod.PATCH, urls); break;
                            // OPTIONS and TRACE have no permit rule in filterChain, so they are
                            // dropped here.
                            default:
                                break;
                        }
                    });
                }
            }
        }

        return multimap;
    }
}
