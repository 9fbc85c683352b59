/*
 * Holds the outcome of one device search: a found flag, the matched devices, credential and MQTT
 * auth entries keyed by string, disabled devices and diagnostic messages. Lombok @Data generates
 * the accessors, and the lists are Vectors, so each single list call is synchronized.
 */
package com.elneza.wp.comms.search.data;

import com.elneza.wp.bean.entity.AssetDeviceDao;
import com.elneza.wp.bean.entity.DeviceCredentialDao;
import com.elneza.wp.bean.entity.MqttDeviceAuthInfoDao;
import lombok.Data;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

@Data
public class SearchData {

    private boolean isFound;
    private List<AssetDeviceDao> deviceDaoList = new Vector<AssetDeviceDao>();
    private Map<String, DeviceCredentialDao> credentialDaoMap = new HashMap<String, DeviceCredentialDao>();
    private Map<String, MqttDeviceAuthInfoDao> mqttAuthInfoMap = new HashMap<String, MqttDeviceAuthInfoDao>();
    private List<String> disabledDeviceList = new Vector<String>();
    private List<String> diagnosticInfoList = new Vector<>();

    // Records each diagnostic message only once
    public void addDiagnosticInfo(String diagnosticInfo) {
        // The check is a linear equals scan, so the same message text added twice is kept once, in
        // first-seen order.
        if (!diagnosticInfoList.contains(diagnosticInfo)) {
            diagnosticInfoList.add(diagnosticInfo);
        }
    }
}
