/*
 * Builds a map from device ID to alias by looking each requested ID up in the shared DataBuffer
 * and reading the alias from that device's asset record.
 */
package com.elneza.wp.utils;

import cn.hutool.core.util.ObjectUtil;

import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.comms.data.DataBuffer;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

/**
 * @Description 设备相关静态工具类
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class DeviceUtils {

    /**
     * 根据设备ID集合来构造出一个<设备ID, 设备Alias>的map返回，其中获取设备信息是从DataBuffer里获取
     *
     * @param deviceIds 需要获取Alias的设备ID
     * @return Map<设备id, 设备Alias>
     */
    public static Map<String, String> getDeviceIdToAliasMap(Set<String> deviceIds) {
        Map<String, String> result = new HashMap<>();
        // Null or empty input yields an empty, mutable map rather than null.
        if (ObjectUtil.isEmpty(deviceIds)) {
            return result;
        }

        for (String deviceId : deviceIds) {
            DeviceData deviceData = DataBuffer.getDeviceDataById(deviceId);

            // IDs with no buffered device are skipped, so the result can hold fewer entries than
            // the input set.
            if (ObjectUtil.isEmpty(deviceData)) {
                continue;
            }

            // A null alias is stored as a null value, which HashMap accepts.
            result.put(deviceId, deviceData.getAssetDeviceDao().getAlias());
        }

        return result;
    }
}
