/*
 * Adds the device's id, alias and type, an advice text and the area id and name to a device event,
 * leaving null fields out of JSON.
 */
package com.elneza.wp.bean.vo.deviceData;

import com.elneza.wp.bean.model.DeviceEvent;
import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@EqualsAndHashCode(callSuper = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@NoArgsConstructor
@AllArgsConstructor
public class DeviceEventVo extends DeviceEvent {

    private String deviceId;

    private String deviceAlias;

    private Integer deviceType;

    private String advise;

    private String areaId;

    private String areaName;
}
