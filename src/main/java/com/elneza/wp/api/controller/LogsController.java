/*
 * Changes Logback log levels at runtime and serves a paged MQTT client login log. The SPS level
 * stored in LogUtils is applied to the three SPS_LOGGER_NAMES loggers once at startup and again
 * after each debug update. The PUT /debug endpoint first checks for a super admin and stores a
 * valid SPS level. It then sets the comms logger's level and additivity and the root level, and
 * finally reapplies the SPS level. The SLF4J factory is cast to LoggerContext, so Logback must be
 * the active binding.
 */
package com.elneza.wp.api.controller;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;

import com.elneza.wp.bean.dto.log.MqttClientLoginLogDto;
import com.elneza.wp.bean.vo.mqttclientloginlog.MqttClientLoginLogVo;
import com.elneza.wp.common.api.security.context.LoginUserHolder;
import com.elneza.wp.common.core.response.ResponseResult;
import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.common.core.utils.LogUtils;
import com.elneza.wp.common.core.validator.group.QueryGroup;
import com.elneza.wp.common.log.annotation.ApiLog;
import com.elneza.wp.common.log.enums.BusinessType;
import com.elneza.wp.common.ratelimiter.annotation.Limiter;
import com.elneza.wp.common.ratelimiter.enums.LimitType;
import com.elneza.wp.mybatis.core.page.PageQuery;
import com.elneza.wp.mybatis.core.page.TableDataInfo;
import com.elneza.wp.service.IMqttClientLoginLogService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.annotation.PostConstruct;

import java.util.Objects;

import lombok.AllArgsConstructor;

import org.slf4j.LoggerFactory;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Logs Api route
 */
@RestController
@Tag(name = "Logs API", description = "Logs management APIs")
@RequestMapping("/api/v1/logs")
@AllArgsConstructor
public class LogsController {

    /**
     * These loggers always share one level; a name added here is covered both at startup and after
     * each update.
     */
    private static final String[] SPS_LOGGER_NAMES = {
            "com.elneza.wp.discovery.udp",
            "com.elneza.wp.common.mqtt.mica",
            "com.elneza.wp.common.sps"
    };

    /**
     * Backs the paged login-log query only.
     */
    private final IMqttClientLoginLogService iMqttClientLoginLogService;

    /**
     * Get paginated sps comm logs
     */
    @ApiLog(name = "page list ", module = "MqttClientLoginLog", businessType = BusinessType.SELECT)
    @PreAuthorize("@ps.checkPermission('SysAdmin')")
    @Operation(summary = "sps comm log page list", hidden = true)
    @GetMapping("/mqtt-client-login-log/list")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public TableDataInfo<MqttClientLoginLogVo> pageList(@Validated(QueryGroup.class) MqttClientLoginLogDto dto, PageQuery pageQuery) {
        // Filters checked under QueryGroup and the paging go straight to the service.
        return iMqttClientLoginLogService.queryPageList(dto, pageQuery);
    }

    /**
     * Sync sps log level on startup.
     */
    @PostConstruct
    public void initSpsLogLevel() {
        // Runs once after the bean is built, so the SPS loggers match the stored level before any
        // request arrives.
        applyLogLevel(LogUtils.getLogLevel());
    }

    /**
     * Enable or disable debug log configuration.
     *
     * @param debugConfig debug logging configuration
     * @return operation result
     */
    @PreAuthorize("@ps.checkPermission('SysAdmin')")
    @Operation(description = "enable or disable debug log.", hidden = true)
    @PutMapping("/debug")
    @Limiter(count = 2, time = 1, limitType = LimitType.IP)
    public ResponseResult<?> enableDebugLog(@RequestBody DebugConfig debugConfig) {
        // On top of the SysAdmin check in @PreAuthorize, the caller must be a super admin;
        // otherwise nothing is changed.
        if (LoginUserHolder.isNotSuperAdmin()) {
            return ResponseResult.fromErrorCode(ResultCode.COMMON_NO_PERMISSION);
        }

        if (Objects.isNull(debugConfig)) {
            return ResponseResult.fromErrorCode(ResultCode.COMMON_PARAMETER_INVALID);
        }

        Boolean enableCommsDebug = debugConfig.getEnableCommsDebug();
        Boolean commsDebugAdditive = debugConfig.getCommsDebugAdditive();
        Boolean enableDebug = debugConfig.getEnableDebug();
        // setLogLevel both checks and stores the SPS level. A false result returns before any
        // Logback logger is touched, so an invalid spsLogLevel leaves every level as it was.
        if (!LogUtils.setLogLevel(debugConfig.getSpsLogLevel())) {
            return ResponseResult.fromErrorCode(ResultCode.COMMON_PARAMETER_INVALID);
        }

        LoggerContext lc = (LoggerContext) LoggerFactory.getILoggerFactory();
        Logger commsLogger = lc.getLogger("com.elneza.wp.comms");
        // Only an explicit true turns on DEBUG; null or false sets INFO, so leaving the field out
        // of the body resets comms logging to INFO.
        if (Objects.nonNull(enableCommsDebug) && enableCommsDebug) {
            commsLogger.setLevel(Level.DEBUG);
        } else {
            commsLogger.setLevel(Level.INFO);
        }

        // A missing value sets additivity to false, so comms events stop reaching the root
        // logger's appenders unless the body sends true.
        if (Objects.isNull(commsDebugAdditive)) {
            commsLogger.setAdditive(false);
        } else {
            commsLogger.setAdditive(commsDebugAdditive);
        }

        Logger rootLogger = lc.getLogger(Logger.ROOT_LOGGER_NAME);
        // Same rule as the comms logger: anything but an explicit true sets the root logger to
        // INFO.
        if (Objects.nonNull(enableDebug) && enableDebug) {
            rootLogger.setLevel(Level.DEBUG);
        } else {
            rootLogger.setLevel(Level.INFO);
        }

        // Applies the level stored by setLogLevel above to the SPS loggers, so they pick up the
        // new value from this request.
        applyLogLevel(LogUtils.getLogLevel());

        return ResponseResult.success();
    }

    /**
     * Apply the sps log level to all SPS-related loggers.
     *
     * @param spsLogLevel target sps log level
     */
    private void applyLogLevel(LogUtils.SpsLogLevel spsLogLevel) {
        LoggerContext lc = (LoggerContext) LoggerFactory.getILoggerFactory();
        // OFF maps to INFO, not Level.OFF, so choosing OFF leaves these loggers at INFO. The
        // switch expression covers every constant with no default, so a new enum constant will not
        // compile until it is mapped here.
        Level level = switch (spsLogLevel) {
            case OFF -> Level.INFO;
            case INFO -> Level.INFO;
            case DEBUG -> Level.DEBUG;
        };

        // Logback's getLogger creates a logger that does not exist yet, so each name gets its
        // level even before any class logs under it.
        for (String loggerName : SPS_LOGGER_NAMES) {
            lc.getLogger(loggerName).setLevel(level);
        }
    }

    /**
     * Debug configuration payload for runtime log toggles.
     *
     * @param enableCommsDebug    enable debug log under comms package
     * @param commsDebugAdditive  whether debug log under comms should be additive
     * @param enableDebug         enable debug log under root logger
     * @param spsLogLevel         target log level
     */
    public record DebugConfig(Boolean enableCommsDebug, Boolean commsDebugAdditive, Boolean enableDebug,
            String spsLogLevel) {
        /**
         * These get-style methods return the same values as the record's own accessors and are the
         * names enableDebugLog calls.
         */
        public Boolean getEnableCommsDebug() {
            return enableCommsDebug;
        }

        public Boolean getCommsDebugAdditive() {
            return commsDebugAdditive;
        }

        public Boolean getEnableDebug() {
            return enableDebug;
        }

        public String getSpsLogLevel() {
            return spsLogLevel;
        }
    }

}
