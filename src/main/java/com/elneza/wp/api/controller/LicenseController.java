/*
 * License endpoints that both require @ps.checkPermission('Normal'): one reads the cached license
 * and one uploads a new license file. On upload, FileService stores the file, and a non-blank
 * reply from it triggers re-initialisation from a fixed key path. The fail and success messages go
 * into a result map, and a LicenseChangeEvent carrying the current cache is published. An expiry
 * reminder can then be scheduled for VIP licenses in the caller's language. LicenseInitManager's
 * cache is the state shared by both endpoints and by the event.
 */
package com.elneza.wp.api.controller;

import cn.hutool.core.map.MapUtil;
import cn.hutool.extra.spring.SpringUtil;

import com.elneza.wp.bean.dto.license.LicenseDao;
import com.elneza.wp.bean.dto.license.LicenseType;
import com.elneza.wp.bean.entity.UserDao;
import com.elneza.wp.bean.event.license.LicenseChangeEvent;
import com.elneza.wp.businessService.LicenseInitManager;
import com.elneza.wp.businessService.ScheduleNotificationManager;
import com.elneza.wp.common.api.security.context.LoginUserHolder;
import com.elneza.wp.common.core.enums.LanguageType;
import com.elneza.wp.common.core.response.ResponseResult;
import com.elneza.wp.common.core.utils.StringUtil;
import com.elneza.wp.common.log.annotation.ApiLog;
import com.elneza.wp.common.log.enums.BusinessType;
import com.elneza.wp.common.ratelimiter.annotation.Limiter;
import com.elneza.wp.common.ratelimiter.enums.LimitType;
import com.elneza.wp.service.FileService;
import com.elneza.wp.service.UserService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * Front end control-layer
 */

@Slf4j
@RestController
@Tag(name = "License API", description = "License management APIs")
@AllArgsConstructor
@RequestMapping(value = "/api/v1/license")
public class LicenseController {

    /**
     * Holds the license cache that both endpoints read and that re-initialisation refreshes.
     */
    private final LicenseInitManager licenseInitManager;

    /**
     * Stores the uploaded license file.
     */
    private final FileService iFileService;

    /**
     * Used only to look up the logged-in user's language for the reminder.
     */
    private final UserService iUserService;

    /**
     * Schedules the license expiry reminder.
     */
    private final ScheduleNotificationManager scheduleNotificationManager;

    /**
     * Get License information
     *
     * @return license
     */
    @PreAuthorize("@ps.checkPermission('Normal')")
    @ApiLog(name = "get license info", module = "License", businessType = BusinessType.SELECT)
    @GetMapping
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    @Operation(summary = "get license info")
    public ResponseResult<LicenseDao> getInfo() {
        // Returns whatever the cache holds at that moment and does not re-read the key file.
        return ResponseResult.successWithData(licenseInitManager.getLicenseCache());
    }

    /**
     * upload License information
     *
     * @return okTip/failTip, and the expiry reminder result when requested
     */
    @PreAuthorize("@ps.checkPermission('Normal')")
    @Operation(summary = "upload license")
    @PostMapping(value = "upload", consumes = "multipart/form-data")
    @ApiLog(name = "upload", module = "License", businessType = BusinessType.IMPORT)
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public ResponseResult<Map<String, Object>> uploadLicense(@RequestPart(value = "file") MultipartFile file, @RequestParam(required = false) Integer day) {
        // Possible keys are failTip, okTip, isCreatedRemind and RemindFailedReason. Each is added
        // only when its branch runs, so the map can come back empty.
        Map<String, Object> result = new HashMap<>();
        // save the uploaded file
        String msg = iFileService.uploadLicense(file);
        // Re-initialisation runs only when the upload returns a non-blank message. It reads
        // "./cert/license.key", a path relative to the process working directory.
        if (StringUtil.isNotBlank(msg)) {
            Map<String, String> licenseInitMessage = licenseInitManager.initLicense("./cert/license.key");

            // Fail and success messages are read on their own, so both tips can appear in one
            // response.
            String failTip = MapUtil.getStr(licenseInitMessage, "fail");
            if (StringUtil.isNotEmpty(failTip)) {
                result.put("failTip", failTip);
            }

            String okTip = MapUtil.getStr(licenseInitMessage, "success");
            if (StringUtil.isNotEmpty(okTip)) {
                result.put("okTip", okTip);
            }
        }

        // The event is published on every call, even when the upload or initialisation failed, and
        // it carries the cache as it stands after the steps above.
        SpringUtil.publishEvent(new LicenseChangeEvent(licenseInitManager.getLicenseCache()));

        // Read again after publishing for the reminder check below.
        LicenseDao licenseCache = licenseInitManager.getLicenseCache();

        // A reminder is attempted only when day is given, the cache is non-null and the license
        // type is VIP; otherwise the map gets no reminder keys.
        if (Objects.nonNull(day) && Objects.nonNull(licenseCache) && LicenseType.VIP.equals(licenseCache.getLicenseType())) {
            try {
                UserDao userDao = iUserService.getUserInfo(LoginUserHolder.getUserId());
                // If no user record is found, the language falls back to the EN type's Winpower
                // language.
                String lang = Objects.isNull(userDao) ? LanguageType.EN.getWinpowerLang() : userDao.getLanguage();
                boolean res = scheduleNotificationManager.scheduleLicenseExpireNotify(licenseCache, day, lang);
                result.put("isCreatedRemind", res);
            } catch (Exception e) {
                log.error("创建到期提醒失败.", e);
                result.put("RemindFailedReason", e.getMessage());
            }
        }

        // Every path returns a success wrapper, so callers tell outcomes apart by the keys in the
        // map.
        return ResponseResult.successWithData(result);
    }

}
