package com.elneza.wp.common.license.client;

import com.elneza.wp.common.core.utils.BeanCopyUtil2;
import com.elneza.wp.common.license.model.LicenseContext;
import com.elneza.wp.common.license.model.LicenseParseResult;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class LicenseClientService {

    private final LicenseLoadService licenseLoadService;

    /**
     * Exceptions from reading or decrypting the file reach the caller; only the decrypted context
     * is converted.
     */
    public LicenseContext loadLicense(String filePath) throws Exception {
        LicenseParseResult parseResult =  licenseLoadService.parseLicenseFile(filePath);
        // The context string is turned into a LicenseContext.
        return BeanCopyUtil2.toBean(parseResult.getLicenseContext(),LicenseContext.class);
    }
}
