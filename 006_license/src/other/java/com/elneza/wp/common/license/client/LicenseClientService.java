/*
 * Loads a license through LicenseLoadService and returns its content parsed into a
 * LicenseContextDao. A failed signature check throws instead, so callers only get parsed data from
 * a verified license.
 */
package com.elneza.wp.common.license.client;

import com.elneza.wp.common.core.utils.JsonUtils;
import com.elneza.wp.common.license.entity.ClientLicenseDao;
import com.elneza.wp.common.license.entity.LicenseContextDao;

import java.security.SignatureException;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class LicenseClientService {

    private final LicenseLoadService licenseLoadService;

    /**
     * 加载license文件，返回授权信息.
     *
     * @param licenseFile license文件路径
     * @return 授权文件信息
     */
    public LicenseContextDao Load(String licenseFile) throws Exception {
        ClientLicenseDao load = licenseLoadService.Load(licenseFile);
        // The loader returns the content even when verification fails, so this check must run
        // before parsing.
        if (!load.isVerifyResult()) {
            throw new SignatureException("License signature verification failed");
        }
        return JsonUtils.parseJsonObject(load.getLicenseContext(), LicenseContextDao.class);
    }
}
