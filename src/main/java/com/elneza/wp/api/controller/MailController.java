/*
 * Serves the SMTP settings over REST. A GET reads them through SysConfigApi, and two POSTs fill
 * missing defaults, store them through SysConfigService and publish SmtpUpdatedEvent. The plain
 * save calls testConnection before storing when the settings are enabled. The save-test variant
 * stores first, then reinitialises the mail sender and sends a test text mail to the receive
 * address. Each endpoint is rate limited.
 */
package com.elneza.wp.api.controller;

import com.elneza.wp.common.api.config.SysConfigApi;
import com.elneza.wp.common.core.response.ResponseResult;
import com.elneza.wp.common.core.utils.MessageUtils;
import com.elneza.wp.common.log.annotation.ApiLog;
import com.elneza.wp.common.log.enums.BusinessType;
import com.elneza.wp.common.mail.event.SmtpUpdatedEvent;
import com.elneza.wp.common.mail.properties.SmtpSetting;
import com.elneza.wp.common.mail.service.MailSender;
import com.elneza.wp.common.ratelimiter.annotation.Limiter;
import com.elneza.wp.common.ratelimiter.enums.LimitType;
import com.elneza.wp.service.SysConfigService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.validation.Valid;

import java.util.Objects;

import lombok.RequiredArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Tag(name = "Mail API", description = "Mail management APIs")
@RequestMapping("/api/v1/mail")
@RequiredArgsConstructor
public class MailController {
    /**
     * Used both for the connection test and, after init, for the test mail.
     */
    private final MailSender iMailService;

    private final SysConfigService iSysConfigService;

    /**
     * Read side only; saving goes through iSysConfigService.
     */
    private final SysConfigApi sysConfigApi;

    private final ApplicationEventPublisher eventPublisher;

    @ApiLog(name = "get smtp", module = "Mail", businessType = BusinessType.SELECT)
    @GetMapping("/smtp")
    @Operation(summary = "get smtp properties")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public ResponseResult<SmtpSetting> getSmtp() {
        // Returns the stored settings as they are, with no defaults filled in.
        SmtpSetting smtpSetting = sysConfigApi.getConfig(SmtpSetting.class);
        return ResponseResult.successWithData(smtpSetting);
    }

    @ApiLog(name = "save smtp", module = "Mail", businessType = BusinessType.SEND, isSaveLog = true)
    @PostMapping("/smtp")
    @Operation(summary = "save smtp properties")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public ResponseResult<Void> addSmtp(@Valid @RequestBody SmtpSetting smtpSetting) {
        // Defaults are set before the test and the save, so both see them: debug off and a timeout
        // of 100000.
        if (Objects.isNull(smtpSetting.getIsDebug())) {
            smtpSetting.setIsDebug(false);
        }
        if (Objects.isNull(smtpSetting.getTimeout())) {
            smtpSetting.setTimeout(100000);
        }
        // Disabled settings are saved without a connection test.
        if (smtpSetting.getEnabled()) {
            this.iMailService.testConnection(smtpSetting);
        }
        // Stored under the key SmtpSetting, the class's simple name.
        this.iSysConfigService.saveConfig(SmtpSetting.class.getSimpleName(), smtpSetting);
        // publish smtp updated event
        eventPublisher.publishEvent(new SmtpUpdatedEvent(this));
        return ResponseResult.success();
    }

    /**
     * Tighter limit than the other endpoints: 3 calls per 60, with no per-IP limit type given.
     */
    @ApiLog(name = "test and save smtp ", module = "Mail", businessType = BusinessType.SEND, isSaveLog = true)
    @PostMapping("/smtp/save-test")
    @Operation(summary = "save smtp properties and test")
    @Limiter(count = 3, time = 60)
    public ResponseResult<String> addSmtpAndTest(@Valid @RequestBody SmtpSetting smtpSetting) {
        if (Objects.isNull(smtpSetting.getIsDebug())) {
            smtpSetting.setIsDebug(false);
        }
        if (Objects.isNull(smtpSetting.getTimeout())) {
            smtpSetting.setTimeout(100000);
        }
        // No connection test runs here; the settings are stored and the event published before any
        // mail is sent.
        this.iSysConfigService.saveConfig(SmtpSetting.class.getSimpleName(), smtpSetting);
        // publish smtp updated event
        eventPublisher.publishEvent(new SmtpUpdatedEvent(this));

        // A blank content falls back to the localized default test text.
        String content = StringUtils.isBlank(smtpSetting.getContent()) ? MessageUtils.getMessage("email.send.test.content") : smtpSetting.getContent();

        // init runs after the save and before the send.
        this.iMailService.init();
        this.iMailService.sendTextMail(smtpSetting.getReceive(), MessageUtils.getMessage("email.send.test.subject"), content);
        return ResponseResult.successWithData(MessageUtils.getMessage("email.smtp.save-and-send.success"));
    }
}
