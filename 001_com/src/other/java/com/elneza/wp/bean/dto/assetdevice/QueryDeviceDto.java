/*
 * Extends the QueryDeviceApiDto filters with lists of area ids and device ids.
 */
package com.elneza.wp.bean.dto.assetdevice;

import java.util.List;

import lombok.Data;

@Data
public class QueryDeviceDto extends QueryDeviceApiDto {

    private List<String> areaIds;

    private List<String> deviceIds;
}
