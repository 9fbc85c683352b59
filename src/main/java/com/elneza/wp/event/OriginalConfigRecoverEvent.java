/*
 * Plain mutable holder carrying two remote device records and a list of original configuration
 * records.
 */
package com.elneza.wp.event;

import com.elneza.wp.bean.entity.AssetOriginalConfigDao;
import com.elneza.wp.bean.entity.AssetRemoteDeviceDao;

import java.util.List;

import lombok.Data;

/**
 * Lombok generates getters, setters, equals, hashCode and toString over all three fields.
 */
@Data
public class OriginalConfigRecoverEvent {

    private AssetRemoteDeviceDao assetRemoteDeviceDao;

    private AssetRemoteDeviceDao rootInfo;

    private List<AssetOriginalConfigDao> originalConfigDaos;

}
