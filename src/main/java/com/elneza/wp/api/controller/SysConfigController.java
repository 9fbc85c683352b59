/*
 * Serves REST endpoints that read and store system settings: preferences, account, monitoring,
 * logging, HTTPS, LDAP and warranty. Most settings are saved through SysConfigService under the
 * simple name of their class and read back by that class. Write endpoints first validate input,
 * then save, and some have side effects: preference changes reapply the date-time pattern and may
 * play a sound, monitoring changes send trap port and polling values to CommApi, and LDAP changes
 * publish an update event. Every endpoint except reading preferences requires SysAdmin, and each
 * is rate limited per IP. The SNMP timeout is stored in milliseconds but exchanged with clients in
 * seconds.
 */
package com.elneza.wp.api.controller;

import cn.hutool.extra.spring.SpringUtil;
import cn.hutool.json.JSONUtil;

import com.elneza.wp.bean.dto.license.LicenseDao;
import com.elneza.wp.bean.po.sysconfig.AccountSetting;
import com.elneza.wp.bean.po.sysconfig.HttpsSetting;
import com.elneza.wp.bean.po.sysconfig.IsLogSetting;
import com.elneza.wp.bean.po.sysconfig.LogSetting;
import com.elneza.wp.bean.po.sysconfig.MonitoringSetting;
import com.elneza.wp.bean.po.sysconfig.PreferenceSetting;
import com.elneza.wp.bean.po.sysconfig.WarrantySetting;
import com.elneza.wp.bean.vo.sysConfig.MonitoringSettingVo;
import com.elneza.wp.businessService.DeviceHistoryManager;
import com.elneza.wp.businessService.HttpsSettingManager;
import com.elneza.wp.businessService.LicenseInitManager;
import com.elneza.wp.businessService.PreferenceManager;
import com.elneza.wp.common.api.security.context.LoginUserHolder;
import com.elneza.wp.common.api.config.SysConfigApi;
import com.elneza.wp.common.core.config.ApplicationConfig;
import com.elneza.wp.common.core.enums.LanguageType;
import com.elneza.wp.common.core.enums.SoundType;
import com.elneza.wp.common.core.exception.CustomException;
import com.elneza.wp.common.core.response.ResponseResult;
import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.common.core.utils.BeanCopyUtil2;
import com.elneza.wp.common.core.utils.CollectionUtils2;
import com.elneza.wp.common.core.utils.StringUtil;
import com.elneza.wp.common.ldap.event.LdapUpdatedEvent;
import com.elneza.wp.common.ldap.properties.LdapSetting;
import com.elneza.wp.common.log.annotation.ApiLog;
import com.elneza.wp.common.log.enums.BusinessType;
import com.elneza.wp.common.mqtt.mica.configuration.MqttSetting;
import com.elneza.wp.common.ratelimiter.annotation.Limiter;
import com.elneza.wp.common.ratelimiter.enums.LimitType;
import com.elneza.wp.comms.api.CommApi;
import com.elneza.wp.discovery.properties.UdpPortSetting;
import com.elneza.wp.service.SysConfigService;
import com.elneza.wp.service.security.TokenService;
import com.elneza.wp.strategy.context.SoundStrategyContext;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.AllArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * System configuration management controller
 *
 */
@RestController
@Tag(name = "SysConfig API", description = "System configuration management APIs")
@RequestMapping("/api/v1/sysConfig")
@AllArgsConstructor
public class SysConfigController {

    /**
     * Saves each setting object under a string key and loads it back by class; most endpoints here
     * go through it.
     */
    private final SysConfigService iSysConfigService;

    /**
     * Reapplies the date-time pattern once new preferences are saved.
     */
    private final PreferenceManager preferenceManager;

    /**
     * Saves the log setting and returns the value sent back by updateLogSetting.
     */
    private final DeviceHistoryManager deviceHistoryManager;

    /**
     * Stores HTTPS settings together with an optional certificate file, and reads them back.
     */
    private final HttpsSettingManager httpsSettingManager;

    /**
     * Receives trap-port and polling-interval changes from the monitoring save, and reports
     * whether the trap port is in use.
     */
    private final CommApi commApi;

    /**
     * Supplies the token expiry used when an account setting leaves it out.
     */
    private final TokenService tokenService;

    /**
     * Supplies the default language shown when the stored account setting has none.
     */
    private final ApplicationConfig applicationConfig;

    /**
     * Holds the cached license whose function keys decide whether event sound may be enabled.
     */
    private final LicenseInitManager licenseInitManager;

    /**
     * Plays the sound cue when alarm or event sound is switched from on to off.
     */
    private final SoundStrategyContext strategyContext;

    /**
     * Save preference setting
     *
     * @param preferenceSetting preferenceSetting
     * @return ResponseResult
     */
    @PreAuthorize("@ps.checkPermission('SysAdmin')")
    @ApiLog(name = "Preference Setting", module = "SysConfig", businessType = BusinessType.INSERT, isSaveLog = true)
    @Operation(summary = "Preference Setting")
    @PostMapping("/preference-setting")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public ResponseResult<Map<String, Object>> addPreferenceSetting(
        @Validated @RequestBody PreferenceSetting preferenceSetting) {
        // Prior on/off state of both sounds, read before the stored setting is overwritten; a
        // missing setting or a null flag counts as off.
        boolean enableBuzzer = false;
        boolean enableTts = false;
        PreferenceSetting preferenceSettingPo = iSysConfigService.getConfig(PreferenceSetting.class);
        if (Objects.nonNull(preferenceSettingPo)) {
            enableBuzzer = Objects.nonNull(preferenceSettingPo.getEnableAlarmSound())
                && preferenceSettingPo.getEnableAlarmSound();
            enableTts = Objects.nonNull(preferenceSettingPo.getEnableEventSound())
                && preferenceSettingPo.getEnableEventSound();
        }

        // An empty body returns an error result rather than throwing, so nothing is saved.
        if (Objects.isNull(preferenceSetting)) {
            return ResponseResult.fromErrorCode(ResultCode.COMMON_PARAMETER_INVALID);
        }
        // A blank date format passes and is saved as sent; a non-blank one must be one of the
        // three listed patterns, or the error names dateFormat.
        if (
            StringUtils.isNotBlank(preferenceSetting.getDateFormat())
                && !CollectionUtils2.equalsAny(preferenceSetting.getDateFormat(), "yyyy/mm/dd",
                "dd/mm/yyyy", "mm/dd/yyyy")
        ) {
            return ResponseResult.fromErrorCodeWithSuffix(
                ResultCode.COMMON_PARAMETER_INVALID, "dateFormat"
            );
        }
        // Same rule for the temperature unit: blank, "c" or "f".
        if (
            StringUtils.isNotBlank(preferenceSetting.getTemperatureUnit())
                && !CollectionUtils2.equalsAny(preferenceSetting.getTemperatureUnit(), "c",
                "f")
        ) {
            return ResponseResult.fromErrorCodeWithSuffix(
                ResultCode.COMMON_PARAMETER_INVALID, "temperatureUnit"
            );
        }
        // Only a super admin may send a sound flag at all, even false; other users must leave both
        // flags null or get no-permission.
        if (
            LoginUserHolder.isNotSuperAdmin() && Objects.nonNull(preferenceSetting.getEnableAlarmSound())
        ) {
            throw new CustomException(ResultCode.COMMON_NO_PERMISSION);
        }
        if (
            LoginUserHolder.isNotSuperAdmin() && Objects.nonNull(preferenceSetting.getEnableEventSound())
        ) {
            throw new CustomException(ResultCode.COMMON_NO_PERMISSION);
        }
        // Alarm and event sound may not both be true in one request; one true with the other false
        // or null passes.
        if (
            Objects.nonNull(preferenceSetting.getEnableEventSound()) && Objects.nonNull(preferenceSetting.getEnableAlarmSound())
                && preferenceSetting.getEnableAlarmSound() && preferenceSetting.getEnableEventSound()
        ) {
            throw new CustomException(ResultCode.COMMON_PARAMETER_INVALID);
        }

        // Turning event sound on needs a cached license whose function keys include
        // "tts_notification"; a null license, an empty key list or a missing key all fail with the
        // same error. This check runs before saving, so a rejected request changes nothing.
        if (Objects.nonNull(preferenceSetting.getEnableEventSound()) && preferenceSetting.getEnableEventSound()) {
            LicenseDao licenseCache = this.licenseInitManager.getLicenseCache();
            if (Objects.isNull(licenseCache) || CollectionUtils2.isEmpty(licenseCache.getFunctionKeys())) {
                throw new CustomException(ResultCode.LICENSE_NOT_SUPPORT_FUNCTION_KEY);
            }
            if (!licenseCache.getFunctionKeys().contains("tts_notification")) {
                throw new CustomException(ResultCode.LICENSE_NOT_SUPPORT_FUNCTION_KEY);
            }
        }
        // Saved before applyDateTimePattern so the pattern is rebuilt from the new setting.
        iSysConfigService.saveConfig(PreferenceSetting.class.getSimpleName(), preferenceSetting);
        preferenceManager.applyDateTimePattern();

        // New sound state, computed the same way as the old, with null counting as off.
        boolean enableBuzzerTmp = Objects.nonNull(preferenceSetting.getEnableAlarmSound()) && preferenceSetting.getEnableAlarmSound();
        boolean enableTtsTmp = Objects.nonNull(preferenceSetting.getEnableEventSound()) && preferenceSetting.getEnableEventSound();
        // Sound plays only on an on-to-off change: stored true and new false plays the beep, while
        // off-to-on or no change plays nothing. A request that leaves the flag null while the
        // stored value is true also counts as off and plays.
        if (enableBuzzer != enableBuzzerTmp && !enableBuzzerTmp) {
            strategyContext.playSound(SoundType.BEEP_SOUND);
        }
        // Same on-to-off rule for event sound, which plays the event sound.
        if (enableTts != enableTtsTmp && !enableTtsTmp) {
            strategyContext.playSound(SoundType.EVENT_SOUND);
        }
        return ResponseResult.success();
    }

    /**
     * Get preference setting
     *
     * @return ResponseResult
     */
    @PreAuthorize("@ps.checkPermission('Normal')")
    @ApiLog(name = "get preference setting", module = "SysConfig", businessType = BusinessType.SELECT)
    @Operation(summary = "get preference setting")
    @GetMapping("/preference-setting")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public ResponseResult<PreferenceSetting> getPreferenceSetting() {
        PreferenceSetting preferenceSetting = iSysConfigService.getConfig(PreferenceSetting.class);
        return ResponseResult.successWithData(preferenceSetting);
    }

    /**
     * Save account setting
     *
     * @param accountSetting accountSetting
     * @return result
     */
    @PreAuthorize("@ps.checkPermission('SysAdmin')")
    @ApiLog(name = "Account Setting", module = "SysConfig", businessType = BusinessType.INSERT, isSaveLog = true)
    @Operation(summary = "Account Setting")
    @PostMapping("/account-setting")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public ResponseResult<Void> addAccountSetting(@Validated @RequestBody AccountSetting accountSetting) {
        if (Objects.isNull(accountSetting)) {
            return ResponseResult.fromErrorCode(ResultCode.COMMON_PARAMETER_INVALID);
        }
        // A missing token expiry is filled from the token service's current expire time before the
        // setting is saved.
        if (Objects.isNull(accountSetting.getTokenExpiredMinutes())) {
            accountSetting.setTokenExpiredMinutes(tokenService.getTokenExpireTime());
        }
        // A blank default language passes; a non-blank one must be a supported language, or the
        // error names defaultLanguage.
        if (
            StringUtils.isNotBlank(accountSetting.getDefaultLanguage())
                && !LanguageType.isSupportedLang(accountSetting.getDefaultLanguage())
        ) {
            return ResponseResult.fromErrorCodeWithSuffix(
                ResultCode.COMMON_PARAMETER_INVALID, "defaultLanguage"
            );
        }
        iSysConfigService.saveConfig(AccountSetting.class.getSimpleName(), accountSetting);
        return ResponseResult.success();
    }

    /**
     * Get account setting
     *
     * @return ResponseResult
     */
    @PreAuthorize("@ps.checkPermission('SysAdmin')")
    @ApiLog(name = "get account setting", module = "SysConfig", businessType = BusinessType.SELECT)
    @Operation(summary = "get account setting")
    @GetMapping("/account-setting")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public ResponseResult<AccountSetting> getAccountSetting() {
        // Reads through the SysConfigApi bean, looked up from the Spring context, not the injected
        // SysConfigService.
        SysConfigApi sysConfigApi = SpringUtil.getBean(SysConfigApi.class);
        AccountSetting accountSetting = sysConfigApi.getConfig(AccountSetting.class);
        // An empty stored default language is filled from the application config only in the
        // returned object; nothing is saved. A missing setting is returned as null.
        if (Objects.nonNull(accountSetting) && StringUtil.isEmpty(accountSetting.getDefaultLanguage())) {
            accountSetting.setDefaultLanguage(this.applicationConfig.getDefaultLanguage());
        }
        return ResponseResult.successWithData(accountSetting);
    }

    /**
     * Save monitoring setting
     *
     * @param monitoringSetting monitoringSetting
     * @param udpPortSetting    udpPort
     * @return ResponseResult
     */
    @PreAuthorize("@ps.checkPermission('SysAdmin')")
    @ApiLog(name = "Monitoring Setting", module = "SysConfig", businessType = BusinessType.INSERT, isSaveLog = true)
    @Operation(summary = "Monitoring Setting")
    @PostMapping("/monitoring-setting")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public ResponseResult<Void> setMonitoringSetting(@Validated MonitoringSetting monitoringSetting, UdpPortSetting udpPortSetting) {
        // Both parameters bind from request parameters, not a JSON body, and each one is saved
        // under its own key.
        if (Objects.nonNull(monitoringSetting)) {
            MonitoringSetting storedMonitoringSetting = iSysConfigService.getConfig(MonitoringSetting.class);
            // The trap port is only changed when a new port is supplied and differs from the
            // stored one; the new port is passed first, then the old one (the new one again when
            // none is stored). This comparison must run before saveConfig replaces the stored setting.
            Integer oldTrapPort = Objects.isNull(storedMonitoringSetting) ? null : storedMonitoringSetting.getSnmpTrapPort();
            if (
                Objects.nonNull(monitoringSetting.getSnmpTrapPort()) && !Objects.equals(monitoringSetting.getSnmpTrapPort(), oldTrapPort)
            ) {
                // Example: stored 162 and new 1162 gives updateTrapPort(1162, 162); nothing stored
                // gives updateTrapPort(1162, 1162); a null port or one equal to the stored port
                // makes no call.
                commApi.updateTrapPort(monitoringSetting.getSnmpTrapPort(), Objects.requireNonNullElse(oldTrapPort, monitoringSetting.getSnmpTrapPort()));
            }
            if (Objects.nonNull(monitoringSetting.getSnmpTimeout())) {
                // Converts seconds to milliseconds, so 15 becomes 15000; both
                // updatePollingInterval and saveConfig get the millisecond value, and
                // getMonitoringSetting divides it back.
                monitoringSetting.setSnmpTimeout(monitoringSetting.getSnmpTimeout() * 1000);
            }
            // Called on each monitoring save, even when the intervals are unchanged or null; nulls
            // are passed on as they are.
            commApi.updatePollingInterval(
                monitoringSetting.getModbusTcpPollingInterval(),
                monitoringSetting.getSnmpPollingInterval(), monitoringSetting.getSnmpTimeout());
            // Saved only after the CommApi calls return, so a throwing call leaves the stored
            // setting unchanged.
            iSysConfigService.saveConfig(MonitoringSetting.class.getSimpleName(), monitoringSetting);
        }
        if (Objects.nonNull(udpPortSetting)) {
            // UDP ports are saved under their own key, apart from the monitoring setting.
            iSysConfigService.saveConfig(UdpPortSetting.class.getSimpleName(), udpPortSetting);
        }

        return ResponseResult.success();
    }

    @PreAuthorize("@ps.checkPermission('SysAdmin')")
    @ApiLog(name = "get monitoring setting", module = "SysConfig", businessType = BusinessType.SELECT)
    @Operation(summary = "get monitoring setting")
    @GetMapping("/monitoring-setting")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public ResponseResult<Map<String, Object>> getMonitoringSetting() {
        // The map can get up to three keys, "monitor", "udpPort" and "mqttService"; 2 is only the
        // initial capacity.
        Map<String, Object> resultMap = new HashMap<>(2);
        MonitoringSettingVo monitoringVo = new MonitoringSettingVo();
        MonitoringSetting monitoringSetting = iSysConfigService.getConfig(MonitoringSetting.class);
        BeanCopyUtil2.copyProperties(monitoringSetting, monitoringVo);
        // Trap-port use is live status from CommApi, not a stored value.
        monitoringVo.setIsTrapPortInUsed(commApi.isTrapPortInUse());
        // Timeout is stored in milliseconds and returned in seconds
        if (Objects.isNull(monitoringVo.getSnmpTimeout())) {
            // With no stored timeout, 15 seconds is reported.
            monitoringVo.setSnmpTimeout(15);
        } else {
            // Integer division: a stored 15000 returns 15, and 1500 returns 1.
            monitoringVo.setSnmpTimeout(monitoringVo.getSnmpTimeout() / 1000);
        }
        resultMap.put("monitor", monitoringVo);
        // Ports are listed in order 1, 2, 3 with nulls skipped; the key is left out when there is
        // no setting or all three are null.
        UdpPortSetting udpPort = iSysConfigService.getConfig(UdpPortSetting.class);
        if (Objects.nonNull(udpPort)) {
            List<Object> udpPortList = new ArrayList<>();
            if (Objects.nonNull(udpPort.getUdpPort1())) {
                udpPortList.add(udpPort.getUdpPort1());
            }
            if (Objects.nonNull(udpPort.getUdpPort2())) {
                udpPortList.add(udpPort.getUdpPort2());
            }
            if (Objects.nonNull(udpPort.getUdpPort3())) {
                udpPortList.add(udpPort.getUdpPort3());
            }
            if (CollectionUtils2.isNotEmpty(udpPortList)) {
                resultMap.put("udpPort", udpPortList);
            }
        }
        MqttSetting mqttSetting = iSysConfigService.getConfig(MqttSetting.class);
        // The MQTT setting is included only when it has a using port.
        if (Objects.nonNull(mqttSetting) && Objects.nonNull(mqttSetting.getUsingPort())) {
            resultMap.put("mqttService", mqttSetting);
        }

        return ResponseResult.successWithData(resultMap);
    }

    /**
     * Get log setting
     *
     * @return ResponseResult
     */
    @PreAuthorize("@ps.checkPermission('SysAdmin')")
    @ApiLog(name = "get log setting", module = "SysConfig", businessType = BusinessType.SELECT)
    @Operation(summary = "get log setting")
    @GetMapping("/log-setting")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public ResponseResult<LogSetting> getLogSetting() {
        // Returns null data when no log setting is stored.
        return ResponseResult.successWithData(iSysConfigService.getConfig(LogSetting.class));
    }

    /**
     * Update log setting
     *
     * @param logSetting logSetting
     * @return ResponseResult
     */
    @PreAuthorize("@ps.checkPermission('SysAdmin')")
    @ApiLog(name = "update log setting", module = "SysConfig", businessType = BusinessType.UPDATE, isSaveLog = true)
    @Operation(summary = "Update log setting")
    @PostMapping("/log-setting")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public ResponseResult<LogSetting> updateLogSetting(@Validated @RequestBody LogSetting logSetting) {
        // Saving is handed to the device history manager, and its return value becomes the
        // response data.
        return ResponseResult.successWithData(deviceHistoryManager.saveLogSetting(logSetting));
    }

    /**
     * Update isLog setting
     *
     * @param isLogSetting isLogSetting
     * @return ResponseResult
     */
    @PreAuthorize("@ps.checkPermission('SysAdmin')")
    @ApiLog(name = "update is log setting", module = "SysConfig", businessType = BusinessType.UPDATE, isSaveLog = true)
    @Operation(summary = "Update is log setting")
    @PostMapping("/is-log-setting")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public ResponseResult<Void> updateIsLogSetting(@Validated @RequestBody IsLogSetting isLogSetting) {
        // An empty body returns an error result and saves nothing.
        if (Objects.isNull(isLogSetting)) {
            return ResponseResult.fromErrorCode(ResultCode.COMMON_PARAMETER_INVALID);
        }
        iSysConfigService.saveConfig(IsLogSetting.class.getSimpleName(), isLogSetting);
        return ResponseResult.success();
    }

    /**
     * Get isLog setting
     *
     * @return ResponseResult
     */
    @PreAuthorize("@ps.checkPermission('SysAdmin')")
    @ApiLog(name = "get is log setting", module = "SysConfig", businessType = BusinessType.SELECT)
    @Operation(summary = "get is log setting")
    @GetMapping("/is-log-setting")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public ResponseResult<IsLogSetting> getIsLogSetting() {
        return ResponseResult.successWithData(iSysConfigService.getConfig(IsLogSetting.class));
    }

    /**
     * HTTPS setting
     *
     * @param file    certificate file
     * @param payload setting payload as JSON
     * @return ResponseResult
     */
    @PreAuthorize("@ps.checkPermission('SysAdmin')")
    @Operation(summary = "https setting")
    @PostMapping(value = "/https-setting", consumes = {"multipart/form-data", "application/octet-stream"})
    @ApiLog(name = "https setting", module = "SysConfig", businessType = BusinessType.INSERT, isSaveLog = true)
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public ResponseResult<Void> httpsSetting(
        @RequestPart(value = "file", required = false) MultipartFile file,
        @RequestPart("payload") String payload
    ) throws IOException {
        // The payload part is a JSON string parsed into HttpsSetting; the file part is optional,
        // so settings can be saved with or without a new certificate.
        HttpsSetting httpsSetting = JSONUtil.toBean(payload, HttpsSetting.class);
        // Any IOException from handling the file propagates out of the endpoint.
        httpsSettingManager.saveHttpsSetting(httpsSetting, file);
        return ResponseResult.success();
    }

    /**
     * Get HTTPS setting
     *
     * @return ResponseResult
     */
    @PreAuthorize("@ps.checkPermission('SysAdmin')")
    @ApiLog(name = "get https setting", module = "SysConfig", businessType = BusinessType.SELECT)
    @Operation(summary = "get https setting")
    @GetMapping("/https-setting")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public ResponseResult<HttpsSetting> getHttpsSetting() {
        return ResponseResult.successWithData(httpsSettingManager.getHttpsSetting());
    }

    /**
     * Update ldap setting
     *
     * @param ldapSetting ldapSetting
     * @return ResponseResult
     */
    @PreAuthorize("@ps.checkPermission('SysAdmin')")
    @ApiLog(name = "update ldap setting", module = "SysConfig", businessType = BusinessType.UPDATE, isSaveLog = true)
    @Operation(summary = "Update ldap setting")
    @PostMapping("/ldap-setting")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public ResponseResult<LdapSetting> updateLdapSetting(@Validated @RequestBody LdapSetting ldapSetting) {
        if (Objects.isNull(ldapSetting)) {
            return ResponseResult.fromErrorCode(ResultCode.COMMON_PARAMETER_INVALID);
        }
        // The response carries the value returned by saveConfig.
        LdapSetting saved = iSysConfigService.saveConfig(LdapSetting.class.getSimpleName(), ldapSetting);
        // The event is published after the save, so listeners that reread the LDAP setting see the
        // new values; the controller is the event source.
        SpringUtil.publishEvent(new LdapUpdatedEvent(this));
        return ResponseResult.successWithData(saved);
    }

    /**
     * Get ldap setting
     *
     * @return ResponseResult
     */
    @PreAuthorize("@ps.checkPermission('SysAdmin')")
    @ApiLog(name = "get ldap setting", module = "SysConfig", businessType = BusinessType.SELECT)
    @Operation(summary = "get ldap setting")
    @GetMapping("/ldap-setting")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public ResponseResult<LdapSetting> getLdapSetting() {
        return ResponseResult.successWithData(iSysConfigService.getConfig(LdapSetting.class));
    }

    /**
     * Update warranty setting
     *
     * @param warrantySetting warrantySetting
     * @return ResponseResult
     */
    @PreAuthorize("@ps.checkPermission('SysAdmin')")
    @ApiLog(name = "update warranty setting", module = "SysConfig", businessType = BusinessType.UPDATE, isSaveLog = true)
    @Operation(summary = "Update warranty setting")
    @PostMapping("/warranty-setting")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public ResponseResult<WarrantySetting> updateWarrantySetting(@Validated @RequestBody WarrantySetting warrantySetting) {
        // An empty body returns an error result and saves nothing.
        if (Objects.isNull(warrantySetting)) {
            return ResponseResult.fromErrorCode(ResultCode.COMMON_PARAMETER_INVALID);
        }
        // The response carries the value returned by saveConfig.
        return ResponseResult.successWithData(iSysConfigService.saveConfig(WarrantySetting.class.getSimpleName(),
            warrantySetting));
    }

    /**
     * Get warranty setting
     *
     * @return ResponseResult
     */
    @PreAuthorize("@ps.checkPermission('SysAdmin')")
    @ApiLog(name = "get warranty setting", module = "SysConfig", businessType = BusinessType.SELECT)
    @Operation(summary = "get warranty setting")
    @GetMapping("/warranty-setting")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public ResponseResult<WarrantySetting> getWarrantySetting() {
        // Returns null data when no warranty setting is stored.
        return ResponseResult.successWithData(iSysConfigService.getConfig(WarrantySetting.class));
    }
}
