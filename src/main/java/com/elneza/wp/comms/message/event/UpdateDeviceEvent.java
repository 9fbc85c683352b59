/*
 * Carries the updated asset device record; Lombok adds accessors and a one-argument constructor.
 */
package com.elneza.wp.comms.message.event;

import com.elneza.wp.bean.entity.AssetDeviceDao;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 资产管理更新设备
 */
@Data
@AllArgsConstructor
public class UpdateDeviceEvent {
    private AssetDeviceDao deviceDao;
}
