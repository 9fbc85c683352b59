/*
 * Serves a read-only, paged HTTP GET listing of MQTT client login log records by handing the bound
 * filter and paging parameters to the injected service and returning its result unchanged. Before
 * the handler runs, Spring Security evaluates the permission expression, and the Limiter
 * annotation applies its per-IP settings.
 */
package com.elneza.wp.api.controller;

import com.elneza.wp.bean.dto.log.MqttClientLoginLogDto;
import com.elneza.wp.bean.vo.mqttclientloginlog.MqttClientLoginLogVo;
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

import lombok.RequiredArgsConstructor;

import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * mqtt client login log controller
 *
 */
@Tag(name = "MqttClientLoginLogController", description  = "Mqtt Client Login Log Api")
@RestController
@RequiredArgsConstructor
@RequestMapping("/api/v1/mqtt-client-login-log")
public class MqttClientLoginLogController {

    /**
     * Final, so Lombok's generated constructor injects it; it is the controller's only
     * collaborator.
     */
    private final IMqttClientLoginLogService iMqttClientLoginLogService;

    /**
     * Both parameters bind from query parameters because neither carries a body annotation, and
     * the dto is checked only against constraints in QueryGroup.
     */
    @ApiLog(name = "page list ", module = "MqttClientLoginLog", businessType = BusinessType.SELECT)
    @PreAuthorize("@ps.checkPermission('SysAdmin')")
    @Operation(description = "sps comm log page list")
        @GetMapping("/list")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
        public TableDataInfo<MqttClientLoginLogVo> pageList(@Validated(QueryGroup.class) MqttClientLoginLogDto dto,
                                                            PageQuery pageQuery) {
        // Filtering, paging and the mapping to view objects all happen in the service.
        return iMqttClientLoginLogService.queryPageList(dto, pageQuery);
    }
}
