/*
 * Holds the device IDs of one batch request together with a list of two-level string parameter
 * maps.
 */
package com.elneza.wp.bean.dto.deviceControl;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;
import java.util.Map;

import lombok.Data;

@Schema(description = "批量设置设备参数传输对象")
@Data
public class DeviceBatchSettingDto {

    private List<String> deviceIds;

    private List<Map<String, Map<String, String>>> params;
}
