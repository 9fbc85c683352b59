package com.elneza.wp.bean.event.device;

import com.elneza.wp.bean.entity.AssetRemoteDeviceDao;

import lombok.Data;

@Data
/**
 * SpsRemoveEvent model holds the Sps being removed and flags
 * for deleting it and unassigning its power source
 */
public class SpsRemoveEvent {
    private AssetRemoteDeviceDao sps;
    /**
     * Lombok drops the is prefix, so the accessors are isDeleteSps() and setDeleteSps().
     */
    private boolean isDeleteSps;
    private boolean isSpsDisAssignPowerSource;
}
