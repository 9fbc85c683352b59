/*
 * Maps a user group to the device ids in the areas linked to that group, caching each group's list
 * and evicting entries when devices or area permissions change. Reads go through
 * getDevicesByUserGroup. The event handlers only remove cached entries, so the next read rebuilds
 * them from AreaService and AssetDeviceService.
 */
package com.elneza.wp.businessService;

import cn.hutool.core.util.ObjectUtil;

import com.elneza.wp.bean.entity.AreaPermissionDao;
import com.elneza.wp.bean.event.area.AreaPermissionChangedEvent;
import com.elneza.wp.bean.event.device.DeviceAddedEvent;
import com.elneza.wp.bean.event.device.DeviceDeletedEvent;
import com.elneza.wp.bean.event.device.DeviceMovedEvent;
import com.elneza.wp.common.core.utils.CacheUtils;
import com.elneza.wp.service.AreaService;
import com.elneza.wp.service.AssetDeviceService;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import lombok.AllArgsConstructor;

import org.springframework.context.event.EventListener;
import org.springframework.core.annotation.Order;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
public class DeviceAndUserManager {

    private final AreaService iAreaService;
    private final AssetDeviceService iAssetDeviceService;


    public List<String> getDevicesByUserGroup(String userGroupId) {
        // A cached empty list counts as a hit, so a group with no areas is not queried again until
        // its entry is evicted.
        List cacheValue = CacheUtils.getCacheObject("user_group_to_devices:" + userGroupId);
        if (Objects.nonNull(cacheValue)) {
            return cacheValue;
        }

        List<String> groupIds = iAreaService.listAreaIdsByUserGroup(userGroupId);
        List<String> deviceIds;
        if (ObjectUtil.isEmpty(groupIds)) {
            deviceIds = new ArrayList<>();
        } else {
            deviceIds = iAssetDeviceService.getDeviceIdsByAreaIds(groupIds);
        }
        // The expression evaluates to 3,600,000, which is one hour if the cache counts
        // milliseconds.
        CacheUtils.setCacheObject("user_group_to_devices:" + userGroupId, deviceIds, 60 * 60 * 1000L);
        return deviceIds;
    }


    /**
     * Runs on a separate thread, so a read just after a device is deleted can still return the old
     * cached list. Any device change can affect any group, so the call passes the shared key
     * prefix rather than one group's key.
     */
    @Async
    @EventListener
    @Order(0)
    public void onDeviceDeleted(DeviceDeletedEvent event) {
        CacheUtils.deleteCacheObjects("user_group_to_devices:");
    }


    @Async
    @EventListener
    @Order(0)
    public void onDeviceAdded(DeviceAddedEvent event) {
        CacheUtils.deleteCacheObjects("user_group_to_devices:");
    }


    @Async
    @EventListener
    @Order(0)
    public void onDeviceMoved(DeviceMovedEvent event) {
        CacheUtils.deleteCacheObjects("user_group_to_devices:");
    }


    @Async
    @EventListener
    @Order(0)
    public void onPermissionChanged(AreaPermissionChangedEvent event) {
        // Only groups named in the event's permission rows are evicted; a group listed twice is
        // simply deleted twice.
        for (AreaPermissionDao areaPermission : event.getAreaPermissionDaoList()) {
            CacheUtils.deleteCacheObject("user_group_to_devices:" + areaPermission.getUserGroupId());
        }
    }


}
