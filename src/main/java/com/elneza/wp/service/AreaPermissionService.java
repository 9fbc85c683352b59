/*
 * Links between user groups and areas over AreaPermissionDao, with IService CRUD, lookups in both
 * directions (by user group id, and from area ids back to user group ids) and a permission check.
 */
package com.elneza.wp.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.elneza.wp.bean.entity.AreaPermissionDao;
import com.elneza.wp.bean.vo.area.AreaPermissionVo;

import java.util.List;

/**
 * 用户组区域权限关系(AreaPermission)表服务接口
 */
public interface AreaPermissionService extends IService<AreaPermissionDao> {

    List<AreaPermissionVo> listByUserGroupId(String userGroupId);

    /**
     * Takes the same user group id as listByUserGroupId and returns the same AreaPermissionVo
     * type; this is the variant named for the data permission filter.
     */
    List<AreaPermissionVo> listByUserGroupIdForDataPermission(String userGroupId);

    void saveAreaPermissions(List<AreaPermissionDao> areaPermissions);

    /**
     * 查询指定区域列表下的所有用户组
     */
    List<String> listUserGroupIdsByAreaIds(List<String> areaIdList);

    /**
     * 检查指定用户组是否挂载了指定区域列表的指定权限
     */
    boolean hasPermission(String userGroupId, List<String> areaIdList, Integer areaPermission);

    /**
     * Copies the user group permissions of the parent area to a newly created area.
     */
    void copyPermissions(String parentAreaId, String areaId);
}
