package com.elneza.wp.common.license.entity;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.time.LocalDateTime;
import java.util.List;

import lombok.Data;

/**
 * (License)实体类.
 *
 */
@Data
public class LicenseContextDao {

    /**
     * 证书唯一标识.
     */
    @JsonProperty("uuid")
    private String licenseUuid;

    /**
     * 证书类型.
     */
    @JsonProperty("type")
    private String licenseType;

    /**
     * 证书生效日期.
     */
    @JsonProperty("start")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", shape = JsonFormat.Shape.STRING)
    private LocalDateTime licenseStartDate;

    /**
     * 证书失效日期.
     */
    @JsonProperty("end")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", shape = JsonFormat.Shape.STRING)
    private LocalDateTime licenseEndDate;

    /**
     * 证书时长.
     */
    @JsonProperty("duration")
    private Long licenseDuration;

    /**
     * 限制设备数量.
     */
    @JsonProperty("devices")
    private Long limitDevicesNumber;

    /**
     * 限制可访问功能模块.
     */
    @JsonProperty("function")
    private Long limitAccessFunction;

    /**
     * 限制用户数量.
     */
    @JsonProperty("users")
    private Long limitUserNumber;

    /**
     * 免费试用额度.
     */
    @JsonProperty("freeDao")
    private LicenseFreeValueDao freeValue;

    /**
     * 功能key.
     */
    @JsonProperty("functions")
    private List<String> functionKeys;

    /**
     * 上一次证书启用日期.
     */
    @JsonProperty("lastStart")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", shape = JsonFormat.Shape.STRING)
    private LocalDateTime licenseLastStartDate;

    /**
     * 上一次证书失效日期.
     */
    @JsonProperty("lastEnd")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", shape = JsonFormat.Shape.STRING)
    private LocalDateTime licenseLastEndDate;

}
