/*
 * Carries a newly added asset device with its credentials and monitoring settings; Lombok
 * generates accessors and a constructor that takes all three in field order.
 */
package com.elneza.wp.comms.message.event;

import com.elneza.wp.bean.entity.AssetDeviceDao;
import com.elneza.wp.bean.entity.DeviceCredentialDao;
import com.elneza.wp.bean.po.sysconfig.MonitoringSetting;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 资产管理添加设备
 */
@Data
@AllArgsConstructor
public class AddDeviceEvent {
    private AssetDeviceDao deviceDao;
    private DeviceCredentialDao deviceCredentialDao;
    private MonitoringSetting monitoringSetting;
}
