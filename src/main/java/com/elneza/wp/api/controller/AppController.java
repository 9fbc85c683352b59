/*
 * Serves application-level endpoints, all open to anonymous callers and limited per client IP: a
 * summary of name, brand, version, languages, unique key and OS type, the current server time, and
 * a shutdown request. Shutdown is accepted only after checking, in order, that a login is present,
 * that its ID matches the one in the body and that the request comes from a local IP. It then
 * closes the Spring context and exits the JVM on another thread.
 */
package com.elneza.wp.api.controller;

import cn.hutool.core.util.ObjectUtil;
import cn.hutool.extra.spring.SpringUtil;

import com.elneza.wp.bean.vo.overview.ApplicationVo;
import com.elneza.wp.common.core.auth.LocalAuthUtils;
import com.elneza.wp.common.core.auth.model.LocalAuthInfo;
import com.elneza.wp.common.core.config.ApplicationConfig;
import com.elneza.wp.common.core.response.ResponseResult;
import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.common.core.utils.DateTimeUtils;
import com.elneza.wp.common.core.utils.SystemUtils;
import com.elneza.wp.common.core.utils.ServletUtils;
import com.elneza.wp.common.core.utils.VThreadUtils;
import com.elneza.wp.common.core.utils.uuid.WpId;
import com.elneza.wp.common.core.utils.ip.IpUtils;
import com.elneza.wp.common.ratelimiter.annotation.Limiter;
import com.elneza.wp.common.ratelimiter.enums.LimitType;
import com.elneza.wp.service.SysConfigService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.annotation.security.PermitAll;

import java.util.Objects;

import lombok.RequiredArgsConstructor;

import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 应用信息 控制器
 *
 */
@Tag(name = "Application API", description = "Application related Controller")
@RestController
@RequestMapping("/api/v1/app")
@RequiredArgsConstructor
public class AppController
{
    private final ApplicationConfig applicationConfig;
    private final SysConfigService iSysConfigService;


    /**
     * 获取应用相关信息
     */
    @PermitAll
    @Operation(summary = "query application information")
    @GetMapping(value = "/info")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public ResponseResult<ApplicationVo> info()
    {
        // Static details come from ApplicationConfig, while the default language is read through
        // SysConfigService, so it follows the stored system setting.
        ApplicationVo vo = new ApplicationVo();
        vo.setName(applicationConfig.getName());
        vo.setBrand(applicationConfig.getBrand());
        vo.setVersion(applicationConfig.getVersion());
        vo.setSupportLanguages(applicationConfig.getSupportLanguages());
        vo.setDefaultLanguage(iSysConfigService.getDefaultLanguage());
        vo.setWpKey(WpId.getWinpowerUniqueId());
        vo.setOsType(SystemUtils.getOsType());
        
        return ResponseResult.successWithData(vo);
    }
    
    /**
     * 关闭处理
     */
    @PermitAll
    @Operation(summary = "shutdown application")
    @PostMapping("/shutdown")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public ResponseResult shutdown(@RequestBody LocalAuthInfo authInfo)
    {
        // The endpoint is PermitAll, so a caller may arrive with no login at all; that case
        // answers COMMON_OBJECT_NOT_EXIST rather than a permission error.
        LocalAuthInfo currentUser = LocalAuthUtils.readAuthInfo();
        if (Objects.isNull(currentUser)){
            return ResponseResult.fromErrorCode(ResultCode.COMMON_OBJECT_NOT_EXIST);
        }

        // IDs are compared null-safely, so a body naming another user, or a body with no ID when
        // the current user has one, gets COMMON_NO_PERMISSION.
        if (ObjectUtil.notEqual(currentUser.getId(), authInfo.getId())) {
            return ResponseResult.fromErrorCode(ResultCode.COMMON_NO_PERMISSION);
        }

        if(!IpUtils.isLocalIp(IpUtils.getClientIp(ServletUtils.getRequest()))){
            return ResponseResult.fromErrorCode(ResultCode.COMMON_NO_PERMISSION);
        }

        // Closing and exiting on a separate thread lets this method return success to the caller
        // instead of stopping the server while the request is still being handled; the context is
        // closed before System.exit runs.
        VThreadUtils.start(()->{
            ((ConfigurableApplicationContext) SpringUtil.getApplicationContext()).close();
            System.exit(0);
        });
        return ResponseResult.success();
    }
    
    /**
     * 获取系统日期时间
     */
    @PermitAll
    @Operation(summary = "query system date time")
    @GetMapping(value = "/time")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public ResponseResult<String> time()
    {
        // The format of the returned time string is decided by DateTimeUtils.getTime.
        return ResponseResult.successWithData(DateTimeUtils.getTime());
    }
}
