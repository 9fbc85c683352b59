package com.elneza.wp.bean.event.device;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
/**
 * DeviceDeletedEvent event object holds the ids of deleted devices
 * together with the areas and composite ids affected by the deletion
 */
public class DeviceDeletedEvent {
    /**
     * Constructor arguments follow field order: device ids, then areas affected, then composite
     * ids.
     */
    private List<String> deviceIds;
    private List<String> areasAffected;
    private List<String> compositeIdsAffected;
}
