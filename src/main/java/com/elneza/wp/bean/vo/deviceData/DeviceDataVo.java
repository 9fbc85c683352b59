/*
 * Gathers one device's state for JSON output: the asset device, string maps of realtime, config
 * and setting values, active alarms, sensors, control support, tabular data, module data and a
 * connection flag. Unknown properties are ignored when reading JSON.
 */
package com.elneza.wp.bean.vo.deviceData;

import com.elneza.wp.bean.model.ControlSupported;
import com.elneza.wp.bean.model.Sensor;
import com.elneza.wp.bean.vo.assetdevice.AssetDeviceVo;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeviceDataVo {
    private AssetDeviceVo assetDevice;

    private Map<String, String> realtime;

    private Map<String, String> config;

    private Map<String, String> setting;

    /**
     * Starts empty so callers can add to it without a null check; it is still written to JSON as
     * an empty list.
     */
    private List<DeviceEventVo> activeAlarms = new ArrayList<>();

    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private List<Sensor> sensors = new ArrayList<>();

    private ControlSupported controlSupported;

    /**
     * Each key maps to a list of rows, and each row maps column to value; left out of JSON when
     * null or empty.
     */
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private Map<String, List<Map<String, String>>> tables = new HashMap<>();

    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private Map<String, List<Map<String, String>>> tableSettings = new HashMap<>();

    private boolean connected;

    /**
     * Has no default, so it stays null until set and is left out of JSON until it holds entries.
     */
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private Map<Integer, Map<String, String>> moduleData;
}
