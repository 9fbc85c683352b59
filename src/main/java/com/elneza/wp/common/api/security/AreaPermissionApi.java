package com.elneza.wp.common.api.security;

import com.elneza.wp.common.core.enums.permission.AreaPermissionLevel;

import java.util.List;

/**
 * 区域权限相关接口
 */
public interface AreaPermissionApi {
    /**
     * 获取用户所属区域的自定义数据代码，如果是超级管理员则返回*
     * @param areaCode 区域代码
     * @param range 区域权限类型
     * @param checkChild 是否检查子区域
     * @param areaPermissionLevel 区域权限等级
     * @return 自定义数据代码
     */
    String getAreaCustom(String areaCode, String range, boolean checkChild, AreaPermissionLevel areaPermissionLevel);

    /**
     * 获取用户所属区域及所有子区域的数据代码，如果是超级管理员则返回*
     * @param areaCode 区域代码
     * @param range 区域权限类型
     * @param checkChild 是否检查子区域
     * @param areaPermissionLevel 区域权限等级
     * @return 区域及子区域的数据代码
     */
    String getAreaAndChild(String areaCode, String range, boolean checkChild, AreaPermissionLevel areaPermissionLevel);

    /**
     * 获取区域及所有子区域的id集合
     * @param areaId 区域id
     * @return 区域id集合
     */
    List<String> getAreaAndChildIds(String areaId);
}
