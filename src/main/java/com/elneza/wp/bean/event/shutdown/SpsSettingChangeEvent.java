/*
 * Carries remote device, shutdown action, device and composite device records for a sensor
 * shutdown setting change; it is built empty and filled through setters, so any field may be null.
 */
package com.elneza.wp.bean.event.shutdown;

import com.elneza.wp.bean.entity.AssetCompositeDeviceDao;
import com.elneza.wp.bean.entity.AssetDeviceDao;
import com.elneza.wp.bean.entity.AssetRemoteDeviceDao;
import com.elneza.wp.bean.entity.ShutdownActionDao;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * <pre>
 *
 * 센서 차단 설정이 바뀐 이벤트
 *
 * </pre>
 */
@Data
@NoArgsConstructor
public class SpsSettingChangeEvent {

    private AssetRemoteDeviceDao assetRemoteDeviceDao;
    private ShutdownActionDao shutdownActionDao;
    private AssetDeviceDao assetDeviceDao;
    private AssetCompositeDeviceDao assetCompositeDeviceDao;


}
