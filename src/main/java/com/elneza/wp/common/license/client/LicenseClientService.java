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
     * Exceptions from reading or decrypting the file reach the caller, and so does a failed
     * signature; only a verified context is converted.
     */
    public LicenseContextDao loadLicense(String filePath) throws Exception {
        ClientLicenseDao parseResult =  licenseLoadService.parseLicenseFile(filePath);
        if (!parseResult.isVerifyResult()) {
            throw new SignatureException("License signature verification failed");
        }
        // The context string is turned into a LicenseContextDao.
        return JsonUtils.parseJsonObject(parseResult.getLicenseContext(),LicenseContextDao.class);
    }
}
