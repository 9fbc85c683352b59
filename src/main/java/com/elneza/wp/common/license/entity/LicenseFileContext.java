package com.elneza.wp.common.license.entity;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * (LicenseFileContext)实体类.
 *
*/
@Data
@AllArgsConstructor
@NoArgsConstructor
public class LicenseFileContext {

    /**
     * 签名信息.
     */
    @JsonProperty("sign")
    private String sign;

    /**
     * 证书上下文.
     */
    @JsonProperty("context")
    private String context;
}
