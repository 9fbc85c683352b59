package com.elneza.wp.businessService;

import cn.hutool.core.util.ObjectUtil;

import com.elneza.wp.bean.entity.AssetDeviceDao;
import com.elneza.wp.common.api.security.context.LoginUserHolder;
import com.elneza.wp.common.core.enums.permission.AreaPermissionLevel;
import com.elneza.wp.common.core.exception.CustomException;
import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.service.AreaPermissionService;
import com.elneza.wp.service.AreaService;
import com.elneza.wp.service.AssetDeviceService;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

/**
 * Every check runs against the user group of the current login user, so LoginUserHolder must hold
 * a login user when these methods are called.
 */
@Service
@RequiredArgsConstructor
public class PermissionManager {

    private final AssetDeviceService iAssetDeviceService;

    private final AreaPermissionService iAreaPermissionService;

    private final AreaService iAreaService;


    /**
     * Check if the current user has admin permission to the area the device belongs to
     *
     * @param deviceId   Device ID
     * @return Whether permission is granted
     */
    public boolean hasAdminPermissionForDevice(String deviceId) {

        return hasDevicePermission(deviceId, AreaPermissionLevel.ADMIN.getValue());
    }


    /**
     * Check if the current user has permission to the area the device belongs to for the specified permission level
     *
     * @param deviceId   Device ID
     * @param permissionCode   Permission code
     * @return Whether permission is granted
     */
    public boolean hasDevicePermission(String deviceId, Integer permissionCode) {

        String userGroupId = LoginUserHolder.getLoginUser().getUserGroupId();

        AssetDeviceDao assetDeviceDao = iAssetDeviceService.getById(deviceId);

        // An unknown device denies permission instead of throwing.
        if (Objects.isNull(assetDeviceDao)) {

            return false;
        }

        // The device's area is expanded through getRelatedAreaIds before the check, unlike
        // hasAreasPermission, which checks the ids exactly as given.
        List<String> areaIdList = iAreaService.listAllSubAreaIds(Collections.singletonList(assetDeviceDao.getAreaId()));

        return iAreaPermissionService.hasPermission(userGroupId, areaIdList, permissionCode);
    }


    /**
     * Batch check if the current user has admin permission to the areas of the devices
     *
     * @param deviceIds Device ID list
     * @return Whether permission is granted
     */
    public boolean hasAdminPermissionForDevices(List<String> deviceIds) {

        // There is no empty check here. An empty area list goes straight to hasPermission, whereas
        // hasDevicesPermission returns false for it.
        List<String> areaIds = iAssetDeviceService.getAreaIdsByDeviceIds(deviceIds);

        return hasAdminPermissionForAreas(areaIds);
    }


    /**
     * Batch check if the current user has permission to the areas of the devices
     *
     * @param deviceIds Device ID list
     * @param permissionCode   Permission code
     * @return Whether permission is granted
     */
    public boolean hasDevicesPermission(List<String> deviceIds, Integer permissionCode) {

        List<String> areaIds = iAssetDeviceService.getAreaIdsByDeviceIds(deviceIds);

        // An empty list or unknown devices deny permission.
        if (ObjectUtil.isEmpty(areaIds)) return false;

        return hasAreasPermission(areaIds, permissionCode);
    }


    /**
     * Check if the user has admin permission to the area
     *
     * @param areaIds Area ID list
     * @return Whether permission is granted
     */
    public boolean hasAdminPermissionForAreas(List<String> areaIds) {

        return hasAreasPermission(areaIds, AreaPermissionLevel.ADMIN.getValue());
    }


    /**
     * Batch check if the current user has permission to the area for the specified permission level
     *
     * @param areaIds   Area ID list
     * @param permissionCode       Permission code
     * @return Whether permission is granted
     */
    public boolean hasAreasPermission(List<String> areaIds, Integer permissionCode) {

        // The area ids are checked as given, without expanding to related areas.
        String userGroupId = LoginUserHolder.getLoginUser().getUserGroupId();

        return iAreaPermissionService.hasPermission(userGroupId, areaIds, permissionCode);
    }


    /**
     * Check if the current user has admin permission to the area
     *
     * @param areaId Area ID
     * @return Whether permission is granted
     */
    public boolean hasAdminPermissionForArea(String areaId) {

        String userGroupId = LoginUserHolder.getLoginUser().getUserGroupId();

        // Unlike hasAreasPermission, the area is expanded through getRelatedAreaIds before the
        // check.
        List<String> areaIdList = iAreaService.listAllSubAreaIds(Collections.singletonList(areaId));

        return iAreaPermissionService.hasPermission(userGroupId, areaIdList, AreaPermissionLevel.ADMIN.getValue());
    }


    /**
     * Get the area ID the device belongs to
     *
     * @param deviceIds Device ID list
     * @return Area ID of the devices
     */
    public String getSingleAuthorizedDeviceId(
            List<String> deviceIds
    ) {

        // The checks run in order: the devices must exist, resolve to exactly one area id, and the
        // user must be admin of that area. Each failure throws its own ResultCode.
        List<String> areaIds = iAssetDeviceService.getAreaIdsByDeviceIds(deviceIds);

        if (ObjectUtil.isEmpty(areaIds)) {

            throw new CustomException(ResultCode.DEVICE_NOT_EXIST);
        }

        if (areaIds.size() != 1) {

            throw new CustomException(ResultCode.DEVICE_NOT_IN_SAME_AREA);
        }

        String areaId = areaIds.getFirst();

        if (!hasAdminPermissionForArea(areaId)) {

            throw new CustomException(ResultCode.COMMON_NO_PERMISSION);
        }

        return areaId;
    }

}
