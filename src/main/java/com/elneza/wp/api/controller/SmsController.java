/*
 * Manages the SMS modem settings kept in system config and pushes them into the live SmsSender.
 * Saving checks that the chosen COM port exists and is not used by a device, and that the baud
 * rate, phone format and, if enabled, the PIN are set. It then persists the setting and copies it
 * into a fresh SmsProperties for the sender. The test endpoint reuses the save path before sending
 * one message, and a cache marker throttles repeated tests. Choosing "none" as the port routes to
 * disableSms, which persists the port as "none" and resets the sender.
 */
package com.elneza.wp.api.controller;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.util.ObjectUtil;

import com.elneza.wp.bean.model.ComPort;
import com.elneza.wp.bean.po.sysconfig.SmsSetting;
import com.elneza.wp.businessService.ComPortManager;
import com.elneza.wp.common.core.exception.RateLimitException;
import com.elneza.wp.common.core.response.ResponseResult;
import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.common.core.utils.CacheUtils;
import com.elneza.wp.common.core.utils.StringUtil;
import com.elneza.wp.common.core.validator.group.ShutdownActionQueryGroup;
import com.elneza.wp.common.core.validator.group.UpdateGroup;
import com.elneza.wp.common.log.annotation.ApiLog;
import com.elneza.wp.common.log.enums.BusinessType;
import com.elneza.wp.common.ratelimiter.annotation.Limiter;
import com.elneza.wp.common.ratelimiter.enums.LimitType;
import com.elneza.wp.common.sms.model.SmsProperties;
import com.elneza.wp.common.sms.model.SmsSendInfo;
import com.elneza.wp.common.sms.service.SmsSender;
import com.elneza.wp.service.SysConfigService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.Objects;

import lombok.RequiredArgsConstructor;

import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Tag(name = "Sms API")
@RestController
@RequestMapping("/api/v1/sms")
@RequiredArgsConstructor
public class SmsController {
    private final SysConfigService iSysConfigService;
    private final ComPortManager comPortManager;
    private final SmsSender smsSender;

    /**
     * get SMS setting
     */
    @PreAuthorize("@ps.checkPermission('SysAdmin')")
    @GetMapping("/setting")
    @Operation(summary = "get SMS setting")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public ResponseResult<SmsSetting> getSmsSetting() {
        // The stored setting is returned as loaded, with no extra checks.
        SmsSetting smsSetting = iSysConfigService.getConfig(SmsSetting.class);
        return ResponseResult.successWithData(smsSetting);
    }
    /**
     * SMS setting
     */
    @PreAuthorize("@ps.checkPermission('SysAdmin')")
    @ApiLog(name = "SMS setting", module = "SMS", businessType = BusinessType.SEND, isSaveLog = true)
    @PostMapping("/setting")
    @Operation(summary = "SMS setting")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public ResponseResult<Void> saveSmsSetting(@Validated(UpdateGroup.class) @RequestBody SmsSetting smsSetting) {
        // Becomes true only when a listed port has this name and is not in use by a device.
        boolean contains = false;
        String comPort = smsSetting.getComPort();
        if(StringUtil.isBlank(comPort))
        {
            // A blank port is answered with the same code as an unknown port.
            return ResponseResult.fromErrorCode(ResultCode.COM_PORT_NOT_EXIST);
        }
        // "none" turns SMS off
        if("none".equals(comPort))
        {
            return disableSms();
        }
        // The scan stops at the first port whose name matches, so one matching port decides the
        // outcome.
        for (ComPort comPortInfo : comPortManager.getComPortInfo().getComPorts()) {
            if (comPortInfo.getComPortName().equals(comPort)) {
                if (comPortInfo.getUsage() == ComPort.USAGE_IN_USED_BY_DEVICE) {
                    return ResponseResult.fromErrorCode(ResultCode.COM_PORT_IN_USED);
                } else {
                    contains = true;
                }
                break;
            }
        }
        // Reached when no listed port has the requested name.
        if (!contains) {
                return ResponseResult.fromErrorCode(ResultCode.COM_PORT_NOT_EXIST);
        }
        // The baud rate and phone number format are both mandatory once a real port is chosen.
        if (ObjectUtil.isNull(smsSetting.getBaudRate())) {
            return ResponseResult.fromErrorCode(ResultCode.BAUD_RATE_NOT_SET);
        }
        if (ObjectUtil.isNull(smsSetting.getPhoneNumberFormat())) {
            return ResponseResult.fromErrorCode(ResultCode.SMS_PHONE_FORMAT_NOT_SET);
        }
        // A PIN is required only when enablePinCode is explicitly true; when it is false, the
        // pinCode is saved as sent.
        if(ObjectUtil.isNotNull(smsSetting.getEnablePinCode()) && smsSetting.getEnablePinCode())
        {
            if(ObjectUtil.isNull(smsSetting.getPinCode()))
            {
                return ResponseResult.fromErrorCode(ResultCode.SMS_PIN_CODE_NOT_SET);
            }
        }
        else if(ObjectUtil.isNull(smsSetting.getEnablePinCode()))
        {
            //If EnablePinCode is not set, use the old configuration
            SmsSetting old = iSysConfigService.getConfig(SmsSetting.class);
            // A request that omits the flag keeps the stored PIN configuration. Both the flag and
            // the PIN are copied from the stored setting, and nothing is copied if the stored flag
            // is also null.
            if(ObjectUtil.isNotNull(old))
            {
                if(ObjectUtil.isNotNull(old.getEnablePinCode()))
                {
                    smsSetting.setEnablePinCode(old.getEnablePinCode());
                    smsSetting.setPinCode(old.getPinCode());
                }
            }
        }
        // Stored under the key "SmsSetting", the simple class name, which
        // getConfig(SmsSetting.class) reads back.
        iSysConfigService.saveConfig(SmsSetting.class.getSimpleName(),smsSetting);
        SmsProperties smsProperties = new SmsProperties();
        // Hutool's BeanUtil.copyProperties fills same-named properties, so only fields that
        // SmsSetting and SmsProperties share reach the sender.
        BeanUtil.copyProperties(smsSetting,smsProperties);
        // The sender is updated only after the config has been persisted.
        smsSender.setProperties(smsProperties);
        return ResponseResult.success();
    }

    /**
     * Send test SMS
     */
    @PreAuthorize("@ps.checkPermission('SysAdmin')")
    @PostMapping("test")
    @Operation(summary = "Send test SMS")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public ResponseResult<Void> testSms(@Validated(ShutdownActionQueryGroup.class) @RequestBody SmsSetting smsSetting) {
        // a cached marker blocks another test SMS for one minute
        String smsLimit = CacheUtils.getCacheObject("sms_test_sent:");
        // Any non-blank cached marker means a test was sent recently, and the request fails with
        // RateLimitException.
        if (!StringUtil.isBlank(smsLimit)) {
            throw new RateLimitException("");
        }
        // The test goes through the full save path, so invalid settings are rejected with the same
        // codes and valid ones are persisted even if the send then fails.
        ResponseResult<Void> responseResult = saveSmsSetting(smsSetting);
        if(!responseResult.getCode().equals(ResultCode.SUCCESS.getCode()))
        {
            return responseResult;
        }
        // Recipient and text come from the request body alongside the modem settings.
        SmsSendInfo smsSendInfo = new SmsSendInfo(smsSetting.getTo(),smsSetting.getContent());
        ResultCode resultCode = smsSender.send(smsSendInfo);
        if(resultCode.equals(ResultCode.SUCCESS))
        {
            // The marker is set only after a successful send, so failed sends start no cooldown;
            // 60*1000L is 60000, one minute in milliseconds.
            CacheUtils.setCacheObject("sms_test_sent:", "true", 60*1000L);
            return ResponseResult.success();
        }
        else
        {
            // The sender's own result code and message are passed back unchanged.
            return ResponseResult.createResolved(resultCode.getCode(), resultCode.getMessage());
        }
    }

    /**
     * Turns SMS off by marking the stored port as "none" and giving the sender an empty
     * SmsProperties.
     */
    private ResponseResult<Void> disableSms()
    {
        SmsSetting smsSetting = iSysConfigService.getConfig(SmsSetting.class);
        // If no setting is stored, the port is blank, or it is already "none", there is nothing to
        // disable and COM_PORT_NOT_EXIST is returned.
        boolean isEmpty = Objects.isNull(smsSetting) || StringUtil.isBlank(smsSetting.getComPort()) || "none".equals(smsSetting.getComPort());
        if(isEmpty){
            return ResponseResult.fromErrorCode(ResultCode.COM_PORT_NOT_EXIST);
        }
        // The other stored fields are kept, so only the port changes.
        smsSetting.setComPort("none");
        iSysConfigService.saveConfig(SmsSetting.class.getSimpleName(),smsSetting);
        smsSender.setProperties(new SmsProperties());
        return ResponseResult.success();
    }

}
