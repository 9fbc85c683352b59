package com.elneza.wp.common.license.entity;

import lombok.Data;

/**
 * (ClientLicense)实体类.
 *
 */
@Data
public class ClientLicenseDao {

    /**
     * 证书签名是否验证通过.
     */
    private boolean verifyResult;

    /**
     * 证书上下文.
     */
    private String licenseContext;

}
