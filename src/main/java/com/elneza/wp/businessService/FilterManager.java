/*
 * Resolves area or device selections into device ID lists for the current login. Area IDs are
 * expanded through AreaService and mapped to devices, while explicit device IDs are filtered one
 * by one through PermissionManager. When nothing is specified, non-admins fall back to their user
 * group's devices.
 */
package com.elneza.wp.businessService;

import cn.hutool.core.util.ObjectUtil;

import com.elneza.wp.bean.entity.AreaDao;
import com.elneza.wp.common.api.security.context.LoginUserHolder;
import com.elneza.wp.common.core.enums.permission.AreaPermissionLevel;
import com.elneza.wp.service.AreaService;
import com.elneza.wp.service.AssetDeviceService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Slf4j
@Service
@RequiredArgsConstructor
public class FilterManager {
	
	
	private final AreaService iAreaService;
	private final AssetDeviceService iAssetDeviceService;
	private final PermissionManager permissionManager;
	private final DeviceAndUserManager deviceAndUserManager;

	/**
	 * 根据区域Id 返回所有相关的区域Ids
	 * @param areaId            区域Id
	 * @param includeSubArea    是否包含子区域
	 * @return                  区域Ids
	 */
	public List<String> listAreaIds(final String areaId,final Boolean includeSubArea){
		// A blank area gives an empty list, and listDeviceIds then returns empty without querying
		// devices.
		if(StringUtils.isBlank(areaId)){
			return new ArrayList<>();
		}
		List<String> areaIds = new ArrayList<>();
		// A null includeSubArea counts as false and takes the single-area branch.
		if(ObjectUtil.isNotEmpty(includeSubArea)&&includeSubArea){
			//包含子分区
			List<AreaDao> areaDaos = iAreaService.listAreasByIds(Collections.singletonList(areaId));
			// On this branch the result holds only what listAreasByIds returns; areaId itself is
			// added only in the else branch.
			if(ObjectUtil.isNotEmpty(areaDaos)){
				for(AreaDao areaDao:areaDaos){
					areaIds.add(areaDao.getAreaId());
				}
			}
		}else{
			areaIds.add(areaId);
		}
		return areaIds;
	}

	/**
	 * 根据区域Id和是否查询下级区域 返回所有相关的设备
	 * @param areaId           区域Id
	 * @param includeSubArea   是否选择下级
	 * @return                 设备Ids
	 */
	public List<String> listDeviceIds(final String areaId,final Boolean includeSubArea){
		List<String> areaIds = listAreaIds(areaId,includeSubArea);
		// An empty area list returns early, so the device query is never run with no area IDs.
		if(ObjectUtil.isEmpty(areaIds)){
			return new ArrayList<>();
		}else{
			return iAssetDeviceService.getDeviceIdsByAreaIds(areaIds);
		}
	}

	/**
	 * A single deviceId takes precedence over the list. For example, deviceId "d1" with list [d2,
	 * d3] checks only d1 and returns [] if d1 is not permitted. Callers must tell a null result
	 * apart from an empty list.
	 */
	public List<String> resolveDeviceIds(final List<String> deviceIds,final String deviceId,final Integer permission){
		List<String> filterDeviceIds = new ArrayList<>();
		if(ObjectUtil.isNotEmpty(deviceId)){
			//获取单个设备的权限
			if(permissionManager.hasDevicePermission(deviceId,permission)){
				filterDeviceIds.add(deviceId);
			}
		}else{
			//通过设备Id获取的设备Id集合
			if(ObjectUtil.isNotEmpty(deviceIds)){
				filterDeviceIds = filterByPermission(deviceIds,permission);
			}else{
				if(!LoginUserHolder.isAdmin()){
					//通过用户所属分组获得设备ID的集合
					filterDeviceIds = deviceAndUserManager.getDevicesByUserGroup(LoginUserHolder.getLoginUser().getUserGroupId());
				}else{
					//管理员且未指定设备Id时返回null
					filterDeviceIds = null;
				}
			}
		}
		return filterDeviceIds;
	}

	public List<String> resolveReadableDeviceIds(final List<String> deviceIds,final String deviceId){
		// Uses the read-only permission level as the minimum a device must grant.
		return resolveDeviceIds(deviceIds,deviceId, AreaPermissionLevel.READ_ONLY.getValue());
	}

	/**
	 * 检查是否具有当前权限
	 */
	public List<String> filterByPermission(final List<String> deviceIds,final Integer permission){
		// Keeps input order and duplicates, with one permission check per entry.
		List<String> filterDeviceIds = new ArrayList<>();
		for(String deviceId:deviceIds){
			if(permissionManager.hasDevicePermission(deviceId,permission)){
				filterDeviceIds.add(deviceId);
			}
		}
		return filterDeviceIds;
	}



}
