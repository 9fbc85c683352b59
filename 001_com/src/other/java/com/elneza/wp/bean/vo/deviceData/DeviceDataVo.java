/*
 * Carries one device's combined state for JSON exchange: its asset record, realtime, config and
 * setting string maps, active alarms, sensors, control support, a connected flag and integer-keyed
 * module maps. Jackson skips unknown properties when reading, and Lombok derives equals, hashCode
 * and toString from every field.
 */
package com.elneza.wp.bean.vo.deviceData;

import com.elneza.wp.bean.entity.AssetDeviceDao;
import com.elneza.wp.bean.model.ControlSupported;
import com.elneza.wp.bean.model.DeviceEvent;
import com.elneza.wp.bean.model.Sensor;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@EqualsAndHashCode
@ToString
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeviceDataVo {
    @Getter
    @Setter
    private AssetDeviceDao assetDevice;

    //实时数据
    @Getter
    @Setter
    private Map<String, String> realtime;

    //设备配置
    @Getter
    @Setter
    private Map<String, String> config;

    @Getter
    @Setter
    private Map<String, String> setting;

    @Getter
    @Setter
    private List<DeviceEvent> activeAlarms;

    /**
     * Left out of JSON output while null or empty, so a device with no sensors sends no sensors
     * key.
     */
    @Getter
    @Setter
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private List<Sensor> sensors;

    @Getter
    @Setter
    private ControlSupported controlSupported;

    @Getter
    @Setter
    private boolean connected;

    @Getter
    @Setter
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private Map<Integer, Map<String, String>> moduleData;

    /**
     * Starts alarms and sensors as empty lists so callers can append without null checks; the
     * other references stay null until set.
     */
    public DeviceDataVo() {
        this.activeAlarms = new ArrayList<>();
        this.sensors = new ArrayList<>();
    }
}
