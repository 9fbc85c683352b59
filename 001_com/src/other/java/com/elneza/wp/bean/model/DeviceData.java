/*
 * Holds one device's state: its asset record, realtime, config and setting maps, alarms, sensors,
 * control flags, battery test data and per-module data. Both constructors call init, which creates
 * the three maps, the control flags and the battery test data. getMap maps a DataCategory to one
 * of the three maps, and clone makes a copy that no longer shares those maps.
 */
package com.elneza.wp.bean.model;

import com.elneza.wp.bean.entity.AssetDeviceDao;
import com.elneza.wp.common.core.constant.ups.data.DataCategory;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import lombok.Data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

@Data
@JsonInclude(JsonInclude.Include.NON_NULL)
public class DeviceData implements Cloneable {
    /**
     * Starts from a field-by-field copy, then replaces shared references with new ones. The
     * sensors list, batteryTestData and the moduleExist array stay shared with the original.
     */
    @Override
    public Object clone(){
        try {
            DeviceData deviceData= (DeviceData)super.clone();
            if (assetDeviceDao != null) {
                deviceData.setAssetDeviceDao((AssetDeviceDao) assetDeviceDao.clone());
            }
            if (realtime != null) {
                deviceData.setRealtime(new HashMap<>(realtime));
            }
            if (setting != null) {
                deviceData.setSetting(new HashMap<>(setting));
            }
            if (config != null) {
                deviceData.setConfig(new HashMap<>(config));
            }
            if (moduleData != null) {
                // Only the outer map is new, so the per-module inner maps are still the same
                // objects in both copies.
                deviceData.setModuleData(new HashMap<>(moduleData));
            }
            if (controlSupported != null) {
                deviceData.setControlSupported((ControlSupported) controlSupported.clone());
            }
            // The copy's alarm list is a new ArrayList, no longer a Vector.
            deviceData.setActiveAlarms(new ArrayList<>(activeAlarms));
            return deviceData;
        }catch (CloneNotSupportedException e){
            throw new InternalError(e);
        }
    }

    private AssetDeviceDao assetDeviceDao;

    private Map<String, String> realtime;
    private Map<String, String> config;
    private Map<String, String> setting;

    private List<DeviceEvent> activeAlarms = new Vector<>();

    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private List<Sensor> sensors = new ArrayList<>();

    /**
     * @Description: 标记当前设备类型是否支持相关命令
     */
    private ControlSupported controlSupported;

    /**
     * 标记UPS是否通信正常
     */
    private boolean connected;

    /**
     * @Description: 标记UPS最近通信失败的次数
     */
    private int lostCounter;


    @JsonIgnore
    private boolean existCommandNoResp;

    private boolean hasDataChanged;

    private boolean hasCompletedOneCycleQuery;

    private BatteryTestData batteryTestData;

    /**
     * @Description: 12位Boolean数组可存放12个模块是否存在的状态
     */
    private Boolean[] moduleExist = null;

    /**
     * @Description: 按模块编号存放的模块数据
     */
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private Map<Integer, Map<String, String>> moduleData;

    /**
     * @Description: 是否支持WC
     */
    @JsonIgnore
    private boolean isSupportWC;
    /**
     * Starts with an empty asset record and fresh maps.
     */
    public DeviceData() {
        assetDeviceDao = new AssetDeviceDao();
        init();
    }

    /**
     * The given record is stored as passed, and the maps are created fresh.
     */
    public DeviceData(AssetDeviceDao deviceDao) {
        this.assetDeviceDao = deviceDao;
        init();
    }

    private void init()
    {
        realtime = new HashMap<String, String>();
        config = new HashMap<String, String>();
        setting = new HashMap<String, String>();
        controlSupported = new ControlSupported();
        batteryTestData = new BatteryTestData();
    }
    /**
     * Created on first access because init does not create it. If nothing has been added, the map
     * stays empty and NON_EMPTY keeps it out of JSON.
     */
    public Map<Integer, Map<String, String>> getModuleData() {
        if (moduleData == null) {
            moduleData = new HashMap<Integer, Map<String, String>>();
        }

        return moduleData;
    }

    /**
     * Created on first access with 12 slots, one per module, and every slot is null until set.
     */
    public Boolean[] getModuleExist() {
        if (moduleExist == null) {
            moduleExist = new Boolean[12];
        }

        return moduleExist;
    }

    /**
     * Example: the control category returns the setting map. Any category not listed gets null.
     */
    public Map getMap(DataCategory category)
    {
        switch (category)
        {
            case realtime:
                return realtime;
            case configuration:
                return config;
            case control:
                return setting;
            default:
                return null;
        }
    }


}
