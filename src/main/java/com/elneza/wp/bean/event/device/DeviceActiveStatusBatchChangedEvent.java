/*
 * Bundles a list of device ids, a credential map keyed by String, a monitoring setting and one
 * Boolean active flag that applies to the whole batch. Nothing here ties the map keys to the id
 * list.
 */
package com.elneza.wp.bean.event.device;

import com.elneza.wp.bean.entity.DeviceCredentialDao;
import com.elneza.wp.bean.po.sysconfig.MonitoringSetting;

import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * @title: DeviceActiveStatusBatchChangedEvent
 */
@Data
@AllArgsConstructor
public class DeviceActiveStatusBatchChangedEvent {

    private List<String> deviceIds;

    private Map<String, DeviceCredentialDao> credentialDaoMap;

    private MonitoringSetting monitoringSetting;

    private Boolean isActive;
}
