/*
 * Spring bean named dss that passes area-permission queries straight to AreaPermissionApi and
 * returns its string result unchanged. It adds no checks of its own.
 */
package com.elneza.wp.mybatis.service;

import com.elneza.wp.common.api.security.AreaPermissionApi;
import com.elneza.wp.common.core.enums.permission.AreaPermissionLevel;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service("dss")
@RequiredArgsConstructor
public class DataScopeService {

    /**
     * Injected through the Lombok-generated constructor.
     */
    private final AreaPermissionApi areaPermissionApi;

    /**
     * 获取用户自定义的区域权限
     */
    public String getAreaCustom(String userGroupId, String type, boolean isSelect, AreaPermissionLevel areaPermissionLevel) {
        return areaPermissionApi.getAreaCustom(userGroupId, type, isSelect, areaPermissionLevel);
    }

    /**
     * 获取用户自定义的区域及其下级的权限
     */
    public String getAreaAndChild(String userGroupId, String type, boolean isSelect, AreaPermissionLevel areaPermissionLevel) {
        return areaPermissionApi.getAreaAndChild(userGroupId, type, isSelect, areaPermissionLevel);
    }


}
