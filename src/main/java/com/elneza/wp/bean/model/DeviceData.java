/*
 * Holds one device's state: its asset record, string maps of realtime, configuration and control
 * values, active alarms, sensors, tables, per-module data and polling counters. Both constructors
 * call initialize to create the three category maps, which getDataByCategory hands out by
 * reference. Module data and the module-presence array are created lazily by their getters. In
 * JSON, null fields are dropped, the annotated collections are dropped when empty, and the
 * JsonIgnore fields are never written. clone gives a copy whose maps and alarm list can change
 * independently.
 */
package com.elneza.wp.bean.model;

import com.elneza.wp.bean.entity.AssetDeviceDao;
import com.elneza.wp.common.core.constant.ups.data.DataCategory;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import lombok.Data;

/**
 * Device data is stored in this object
 */
@Data
@JsonInclude(JsonInclude.Include.NON_NULL)
public class DeviceData implements Cloneable {
    private AssetDeviceDao assetDeviceDao;
    private Map<String, String> realtime;
    private Map<String, String> config;
    private Map<String, String> setting;
    /**
     * A synchronized Vector, but clone gives the copy a plain ArrayList.
     */
    private List<DeviceEvent> activeAlarms = new Vector<>();
    /**
     * Iterators over the copy-on-write list see a snapshot, so iterating never throws
     * ConcurrentModificationException.
     */
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private List<Sensor> sensors = new CopyOnWriteArrayList<>();
    private ControlSupported controlSupported;
    /**
     * Each key maps to a list of rows, each row a string-to-string map.
     */
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private Map<String, List<Map<String,String>>> tables = new HashMap<>();
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private Map<String, List<Map<String,String>>> tableSettings = new HashMap<>();
    private boolean connected;

    /**
     * These counters and flags are internal bookkeeping and never appear in the JSON.
     */
    @JsonIgnore
    private int lostCounter;
    @JsonIgnore
    private boolean existCommandNoResp;
    @JsonIgnore
    private int setTrapCounter  =0;
    //after poll the query data, set this to false;
    @JsonIgnore
    private boolean hasDataChanged;
    //indicators for the first polling operation of the device
    private boolean hasCompletedOneCycleQuery;
    @JsonIgnore
    private int completedPollingCycleCountAfterRestore;

    @JsonIgnore
    private BatteryTestData batteryTestData;
    /**
     * Null until getModuleExist is first called.
     */
    @JsonIgnore
    private Boolean[] moduleExist = null;
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private Map<Integer, Map<String, String>> moduleData;
    @JsonIgnore
    private boolean isSupportWC;
    @JsonIgnore
    private BatteryDischargeInfo batteryDischargeInfo = new BatteryDischargeInfo();
    @JsonIgnore
    private Map<String, String> innerMap;

    /**
     * Starts with an empty asset record rather than null.
     */
    public DeviceData() {
        this.assetDeviceDao = new AssetDeviceDao();
        initialize();
    }

    /**
     * Stores the given record as is; it may be null, which clone tolerates.
     */
    public DeviceData(AssetDeviceDao assetDeviceDao) {
        this.assetDeviceDao = assetDeviceDao;
        initialize();
    }

    /**
     * Only the three category maps, the control flags, the battery test data and innerMap are set
     * here; the other collections come from their field initializers.
     */
    private void initialize() {
        this.realtime = new HashMap<>();
        this.config = new HashMap<>();
        this.setting = new HashMap<>();
        this.controlSupported = new ControlSupported();
        batteryTestData = new BatteryTestData();
        innerMap = new HashMap<>();
    }

    public Map<Integer, Map<String, String>> getModuleData() {
        if (this.moduleData == null) {
            this.moduleData = new HashMap<>();
        }
        return this.moduleData;
    }

    /**
     * The first call creates 12 slots, each null rather than false until someone sets it.
     */
    public Boolean[] getModuleExist() {
        if (this.moduleExist == null) {
            this.moduleExist = new Boolean[12];
        }
        return moduleExist;
    }

    @Override
    public Object clone(){
        try {
            // super.clone copies fields shallowly, so the DAO, data maps, module map, control flags
            // and alarms are replaced below so that edits to the clone leave the original alone.
            // Sensors, tables, each module's own map, battery data and innerMap stay shared.
            DeviceData o = (DeviceData) super.clone();
            if(assetDeviceDao!=null) {
                o.setAssetDeviceDao(assetDeviceDao.copy());
            }
            if(realtime != null) {
                o.setRealtime(new HashMap<>(realtime));
            }
            if(setting != null) {
                o.setSetting(new HashMap<>(setting));
            }
            if(config != null) {
                o.setConfig(new HashMap<>(config));
            }
            if(moduleData != null) {
                o.setModuleData(new HashMap<>(moduleData));
            }
            if(controlSupported != null) {
                o.setControlSupported((ControlSupported)controlSupported.clone());
            }
            // Not null-checked: activeAlarms starts as an empty Vector.
            o.setActiveAlarms(new ArrayList<>(activeAlarms));
            return o;
        } catch (CloneNotSupportedException e) {
            // Object.clone throws this only for classes that do not implement Cloneable, which
            // this one does.
            throw new InternalError(e);
        }
    }

    /**
     * Returns the live map, so callers' writes change this object; for example, control returns
     * the setting map, and any category other than realtime, configuration or control yields null.
     */
    public Map<String, String> getDataByCategory(DataCategory category) {
        Map<String, String> data;
        switch (category) {
            case realtime:
                data = realtime;
                break;
            case configuration:
                data = config;
                break;
            case control:
                data = setting;
                break;
            default:
                data = null;
        }
        return data;
    }
}
