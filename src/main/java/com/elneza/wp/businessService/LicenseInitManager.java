/*
 * Loads a license file, turns it into the LicenseDao kept in the cache, and falls back to a free
 * license whenever loading returns null, throws, or gives a UUID that fails WpId.isMatchUuid.
 * initLicense sets the shared licenseContextDao field and writes the cache, and getLicenseCache
 * reads the same key back. A loaded license is VIP only while the current time lies inside its
 * dates and the day count between them equals its stored duration. applyFreeLimits reads the free
 * device limit from the stored context, so its result depends on initLicense having run first.
 */
package com.elneza.wp.businessService;

import cn.hutool.core.util.ObjectUtil;

import com.elneza.wp.bean.dto.license.LicenseDao;
import com.elneza.wp.bean.dto.license.LicenseType;
import com.elneza.wp.common.core.utils.CacheUtils;
import com.elneza.wp.common.core.utils.MessageUtils;
import com.elneza.wp.common.core.utils.uuid.WpId;
import com.elneza.wp.common.license.entity.LicenseContextDao;
import com.elneza.wp.common.license.util.LicenseHelper;
import com.elneza.wp.common.license.client.LicenseClientService;
import com.elneza.wp.common.license.config.LicenseConfigSetting;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import lombok.RequiredArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class LicenseInitManager {

    private static final Logger log = LoggerFactory.getLogger(LicenseInitManager.class);

    private final LicenseClientService licenseClientService;

    /**
     * Last loaded or generated license context. initLicense replaces it, and so does
     * applyFreeLimits when given null; applyFreeLimits also reads its free device limit.
     */
    private LicenseContextDao licenseContextDao;

    /**
     * Returns a map holding a "success" or a "fail" message, and whichever branch runs, a real or
     * free license is cached before returning.
     */
    public Map<String, String> initLicense(String licenseKeyFile) {
        Map<String, String> result = new HashMap<>();
        try {
            // 读取license
            licenseContextDao = licenseClientService.loadLicense(licenseKeyFile);
            if (Objects.isNull(this.licenseContextDao)) {
                result.put("fail", MessageUtils.getMessage("license.load.null"));
                // The free context is sized by the configured free device count, and its free
                // value then sets the cached license's device limit.
                this.licenseContextDao = LicenseHelper.createFreeLicenseContextDao(getFreeDevicesCount());
                saveLicenseCache(createFreeLicense(licenseContextDao));
            } else {
                if (WpId.isMatchUuid(licenseContextDao.getLicenseUuid())) {
                    LicenseDao licenseDao = toLicenseDao(this.licenseContextDao);
                    // 放入缓存
                    saveLicenseCache(licenseDao);
                    String message = MessageUtils.getMessage("license.load.success", licenseDao.getLicenseStartDate(),
                            licenseDao.getLicenseEndDate(), licenseDao.getLicenseType());
                    log.info(message);
                    result.put("success", message);
                } else {
                    licenseContextDao = LicenseHelper.createFreeLicenseContextDao(getFreeDevicesCount());
                    saveLicenseCache(createFreeLicense(licenseContextDao));
                    String message = MessageUtils.getMessage("license.load.failed");
                    log.info(message);
                    result.put("fail", message);
                }
            }
        } catch (Exception e) {
            log.error("init error.", e);
            result.put("fail", MessageUtils.getMessage("license.load.error", e.getMessage()));
            this.licenseContextDao = LicenseHelper.createFreeLicenseContextDao(getFreeDevicesCount());
            saveLicenseCache(createFreeLicense(licenseContextDao));
        }
        return result;
    }

    /**
     * Invalid means not yet started, already expired, or a duration that does not match the dates.
     * Example: an end 30 days and 6 hours after the start gives toDays() of 30, because the
     * partial day is dropped; a stored duration of 30 passes, while 31 marks the license invalid
     * even inside its date range.
     */
    public boolean isLicenseInvalid(LicenseDao dao) {
        LocalDateTime now = LocalDateTime.now();
        boolean isBeforeStart = now.isBefore(dao.getLicenseStartDate());
        if (isBeforeStart) {
            log.info("未到license开始时间={}，license待生效，按免费证书运行", dao.getLicenseStartDate());
        }
        boolean isAfterEnd = now.isAfter(dao.getLicenseEndDate());
        if (isAfterEnd) {
            log.info("已超过license结束时间={}，license已失效，按免费证书运行", dao.getLicenseEndDate());
        }
        if (isBeforeStart || isAfterEnd) {
            return true;
        } else {
            long licensedDuration = Duration.between(dao.getLicenseStartDate(), dao.getLicenseEndDate()).toDays();
            return ObjectUtil.notEqual(licensedDuration, dao.getLicenseDuration());
        }

    }

    /**
     * The license type read from the file goes into authorizeType, while licenseType is set by the
     * validity check below.
     */
    private LicenseDao toLicenseDao(LicenseContextDao contextDao) {
        LicenseDao licenseDao = new LicenseDao();
        licenseDao.setLicenseDuration(contextDao.getLicenseDuration());
        licenseDao.setAuthorizeType(contextDao.getLicenseType());
        licenseDao.setLicenseUuid(contextDao.getLicenseUuid());
        licenseDao.setLicenseEndDate(contextDao.getLicenseEndDate());
        licenseDao.setLicenseStartDate(contextDao.getLicenseStartDate());
        licenseDao.setLimitAccessFunction(contextDao.getLimitAccessFunction());
        licenseDao.setLimitDevicesNumber(contextDao.getLimitDevicesNumber());
        licenseDao.setLimitUserNumber(contextDao.getLimitUserNumber());
        licenseDao.setFunctionKeys(contextDao.getFunctionKeys());
        // isLicenseInvalid reads the start, end and duration copied above, so those setters must
        // run before this check.
        if (isLicenseInvalid(licenseDao)) {
            // 授权证书文件有效期检测
            // 已超过license结束时间={}，license已失效，按免费证书运行
            // 未到license开始时间={}，license待生效，按免费证书运行
            // license授权天数被修改，license非法，按免费证书运行
            licenseDao.setLicenseType(LicenseType.FREE);
        } else {
            licenseDao.setLicenseType(LicenseType.VIP);
        }
        return licenseDao;
    }

    /**
     * Builds a FREE license with no function keys and no dates; its device limit comes from the
     * context's free value, which must be non-null.
     */
    public LicenseDao createFreeLicense(LicenseContextDao freeLicense) {
        LicenseDao licenseDao = new LicenseDao();
        licenseDao.setLicenseType(LicenseType.FREE);
        licenseDao.setLimitDevicesNumber(freeLicense.getFreeValue().getLimitDevicesNumber());
        licenseDao.setLicenseUuid(WpId.getWinpowerUniqueId());
        licenseDao.setFunctionKeys(new ArrayList<>());
        return licenseDao;
    }

    /**
     * Downgrades the given license in place and returns the same object, leaving its UUID and
     * dates as they were. With null input it rebuilds the free context, replacing the shared
     * field, and returns a new free license.
     */
    public LicenseDao applyFreeLimits(LicenseDao tempLicense) {
        LicenseDao freeLicense;
        if (Objects.nonNull(tempLicense)) {
            freeLicense = tempLicense;
            freeLicense.setLicenseType(LicenseType.FREE);
            freeLicense.setFunctionKeys(new ArrayList<>());
            // The stored context's free value takes precedence; the configured count is used only
            // when no context exists yet.
            if (Objects.nonNull(licenseContextDao)) {
                freeLicense.setLimitDevicesNumber(licenseContextDao.getFreeValue().getLimitDevicesNumber());
            } else {
                freeLicense.setLimitDevicesNumber(getFreeDevicesCount());
            }
            return freeLicense;
        } else {
            this.licenseContextDao = LicenseHelper.createFreeLicenseContextDao(getFreeDevicesCount());
            return createFreeLicense(licenseContextDao);
        }
    }

    public void saveLicenseCache(LicenseDao licenseDao) {
        CacheUtils.setCacheObject("wb_license_key", licenseDao);
    }

    public LicenseDao getLicenseCache() {
        return (LicenseDao) CacheUtils.getCacheObject("wb_license_key");
    }

    private Long getFreeDevicesCount() {
        return LicenseConfigSetting.get().freeDevicesNumber;
    }

}
