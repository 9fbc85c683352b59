/*
 * Holds one license's terms as a data object that Jackson reads and writes, with each field bound
 * to a short JSON key such as "uuid", "start" or "devices" rather than to its Java name. Both
 * dates travel as strings in the form yyyy-MM-dd HH:mm:ss.
 */
package com.elneza.wp.bean.dto.license;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.time.LocalDateTime;
import java.util.List;

import lombok.Data;

/**
 * Lombok generates getters, setters, equals, hashCode and toString for every field. Because
 * functionKeys has no JsonProperty, Jackson uses its default name "functionKeys".
 */
@Data
public class LicenseDao {
    /**
     * 授权码ID
     */
    @JsonProperty(value = "uuid")
    private String licenseUuid;
    /**
     * 授权类型
     */
    @JsonProperty(value = "licenseType")
    private LicenseType licenseType;
    /**
     * 授权的ID类型
     */
    @JsonProperty(value = "type")
    private String authorizeType;
    /**
     * 授权开始日期
     */
    @JsonProperty(value = "start")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", shape = JsonFormat.Shape.STRING)
    private LocalDateTime licenseStartDate;
    /**
     * 授权结束日期
     */
    @JsonProperty(value = "end")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", shape = JsonFormat.Shape.STRING)
    private LocalDateTime licenseEndDate;
    /**
     * 授权时长
     */
    @JsonProperty(value = "duration")
    private Long licenseDuration;
    /**
     * 可连接的设备数量上限
     */
    @JsonProperty(value = "devices")
    private Long limitDevicesNumber;
    /**
     * 可访问的功能数量上限
     */
    @JsonProperty(value = "function")
    private Long limitAccessFunction;
    /**
     * 可创建的用户数量上限
     */
    @JsonProperty(value = "users")
    private Long limitUserNumber;

    /**
     * 授权的功能键, e.g. tts_notification
     */
    private List<String> functionKeys;
}
