/*
 * Adds a list of area ids to QueryDeviceDataApiDto's query fields.
 */
package com.elneza.wp.bean.dto.assetdevice;

import java.util.List;

import lombok.Data;

@Data
public class QueryDeviceDataDto extends QueryDeviceDataApiDto {


    private List<String> areaIds;

}
