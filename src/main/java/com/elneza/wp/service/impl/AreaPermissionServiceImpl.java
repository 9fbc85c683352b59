/*
 * Stores the permission level each user group holds on each area and keeps child areas in line
 * with their parent. Saving a batch checks each row and deletes it when the level is FORBIDDEN.
 * Otherwise it inserts or updates the row by area and group, then pushes the level down to the
 * area's direct children. Copying seeds a new area's rows from its parent. The permission check
 * accepts a row on the area or on any listed ancestor whose level meets the required one.
 */
package com.elneza.wp.service.impl;

import cn.hutool.core.util.ObjectUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.elneza.wp.bean.entity.AreaDao;
import com.elneza.wp.bean.entity.AreaPermissionDao;
import com.elneza.wp.bean.entity.UserGroupDao;
import com.elneza.wp.bean.vo.area.AreaPermissionVo;
import com.elneza.wp.common.core.enums.permission.AreaPermissionLevel;
import com.elneza.wp.common.core.exception.CustomException;
import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.common.core.utils.CollectionUtils2;
import com.elneza.wp.common.core.utils.ListUtil;
import com.elneza.wp.common.core.utils.StringUtil;
import com.elneza.wp.mapper.AreaMapper;
import com.elneza.wp.mapper.AreaPermissionMapper;
import com.elneza.wp.mapper.UserGroupMapper;
import com.elneza.wp.service.AreaPermissionService;

import java.util.List;
import java.util.Objects;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * <p>
 *  服务实现类
 * </p>
 */
@AllArgsConstructor
@Service
public class AreaPermissionServiceImpl extends ServiceImpl<AreaPermissionMapper, AreaPermissionDao> implements AreaPermissionService {

    /**
     * Used to list an area's direct children for propagation and to confirm that an area exists
     * during validation.
     */
    private final AreaMapper areaMapper;

    /**
     * Used only in validation, to confirm that the user group exists and to detect the admin
     * group.
     */
    private final UserGroupMapper userGroupMapper;

    @Override
    public List<AreaPermissionVo> listByUserGroupId(String userGroupId) {
        return baseMapper.selectAreaPermissionListByUserGroupId(userGroupId);
    }

    @Override
    public List<AreaPermissionVo> listByUserGroupIdForDataPermission(String userGroupId) {
        return baseMapper.selectAreaPermissionListByUserGroupIdForDataPermission(userGroupId);
    }

    /**
     * 保存区域权限信息
     *
     * @param areaPermissions 区域权限信息
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public void saveAreaPermissions(List<AreaPermissionDao> areaPermissions) {
        // The whole batch runs in one transaction that rolls back on any exception. A
        // CustomException on a later row therefore also undoes rows already saved, deleted or
        // propagated.
        for (AreaPermissionDao areaPermissionDao : areaPermissions) {
            // Rows that already carry an id and are flagged as admin area permissions are left
            // untouched and are not propagated.
            if (Objects.nonNull(areaPermissionDao) && Objects.nonNull(areaPermissionDao.getId()) && areaPermissionDao.isAdminAreaPermission()) {
                continue;
            }

            boolean needDel = false;
            if (Objects.nonNull(areaPermissionDao.getPermissionLevel())) {
                // A level outside the AreaPermissionLevel values is rejected before any write for
                // this row. A null level passes here and is rejected later by validatePermission.
                if (!ObjectUtil.contains(AreaPermissionLevel.getValues(), areaPermissionDao.getPermissionLevel())) {
                    throw new CustomException(ResultCode.AREA_PERMISSION_LEVEL_NOT_SUPPORT);
                }
                if (ObjectUtil.equal(areaPermissionDao.getPermissionLevel(), AreaPermissionLevel.FORBIDDEN.getValue())) {
                    needDel = true;
                }
            }
            // The pair of area id and user group id identifies the stored row, for both deletion
            // and update.
            LambdaQueryWrapper<AreaPermissionDao> queryWrapper = new LambdaQueryWrapper<>();
            queryWrapper.eq(AreaPermissionDao::getAreaId, areaPermissionDao.getAreaId());
            queryWrapper.eq(AreaPermissionDao::getUserGroupId, areaPermissionDao.getUserGroupId());
            if (needDel) {
                // Forbidden means no row at all: the existing pair is removed and validation and
                // propagation are skipped. Child areas keep whatever rows they already had.
                remove(queryWrapper);
                continue;
            }

            // 校验
            validatePermission(areaPermissionDao);

            // Expects at most one row per area and group pair. An existing row is updated in place
            // so its id is kept; otherwise the incoming object is inserted.
            AreaPermissionDao areaPermission = getOne(queryWrapper);
            if (Objects.nonNull(areaPermission)) {
                areaPermission.setPermissionLevel(areaPermissionDao.getPermissionLevel());

                // 维护独立权限
                areaPermission.setManage(areaPermissionDao.getManage());
                areaPermission.setNoPer(areaPermissionDao.getNoPer());
                updateById(areaPermission);
            } else{
                save(areaPermissionDao);
            }

            // 添加子区域权限
            propagateToChildAreas(areaPermissionDao);
        }
    }

    /**
     * Reaches only the direct children of the area, not deeper descendants. A child with no row
     * for the group gets a new one with the parent's level and its manage and noPer flags. An
     * existing child row takes the parent's level when that level is greater than or equal to its
     * own, and keeps its own flags. For example, a parent at level 2 leaves a child at 3 unchanged
     * but raises a child at 1 to 2.
     */
    private void propagateToChildAreas(AreaPermissionDao permission) {
        // 获取父区域的权限级别和用户组ID
        Integer permissionLevel = permission.getPermissionLevel();
        String userGroupId = permission.getUserGroupId();
        String areaId = permission.getAreaId();

        // 查询该区域下的子区域
        LambdaQueryWrapper<AreaDao> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(AreaDao::getParentId, areaId);

        List<AreaDao> childrenList = areaMapper.selectList(queryWrapper);
        if (CollectionUtils2.isEmpty(childrenList)) {
            return;
        }
        for (AreaDao child : childrenList) {
            LambdaQueryWrapper<AreaPermissionDao> childQueryWrapper = new LambdaQueryWrapper<>();
            childQueryWrapper.eq(AreaPermissionDao::getAreaId, child.getAreaId());
            childQueryWrapper.eq(AreaPermissionDao::getUserGroupId, userGroupId);
            AreaPermissionDao areaPermission = getOne(childQueryWrapper);
            if (Objects.nonNull(areaPermission)) {
                if (permissionLevel < areaPermission.getPermissionLevel()) {
                    // 当前区域的权限级别小于子区域的权限级别，则不处理
                    continue;
                } else {
                    areaPermission.setPermissionLevel(permissionLevel);
                    // 子区域保留自身的独立权限
                    areaPermission.setManage(areaPermission.getManage());
                    areaPermission.setNoPer(areaPermission.getNoPer());
                    updateById(areaPermission);
                }
            } else {
                AreaPermissionDao ap = new AreaPermissionDao();
                ap.setAreaId(child.getAreaId());
                ap.setUserGroupId(userGroupId);
                ap.setPermissionLevel(permissionLevel);
                // 新增的子区域权限沿用父区域的独立权限
                ap.setManage(permission.getManage());
                ap.setNoPer(permission.getNoPer());
                save(ap);
            }
        }
    }


    @Override
    public List<String> listUserGroupIdsByAreaIds(List<String> areaIds) {
        LambdaQueryWrapper<AreaPermissionDao> queryWrapper = new LambdaQueryWrapper<>();
        // Only the user group column is selected, so listObjs yields one value per matching row. A
        // group with rows on several of the given areas appears once per row.
        queryWrapper.select(AreaPermissionDao::getUserGroupId);
        queryWrapper.in(AreaPermissionDao::getAreaId, areaIds);
        return ListUtil.toStringList(this.listObjs(queryWrapper));
    }

    @Override
    public boolean hasPermission(String userGroupId, List<String> areaAndParentsIds, Integer permissionLevel) {
        // 管理员用户组拥有全部权限
        if ("00000000-0000-0000-0000-000000000000".equals(userGroupId)) {
            return true;
        }
        // One row for the group, on the area or a listed ancestor, with a level at least the
        // required one grants access. For example, requiring level 2 when the group holds 3 on a
        // parent area returns true.
        LambdaQueryWrapper<AreaPermissionDao> wrapper = new LambdaQueryWrapper<>();
        wrapper.eq(AreaPermissionDao::getUserGroupId, userGroupId);
        wrapper.in(AreaPermissionDao::getAreaId, areaAndParentsIds);
        wrapper.ge(AreaPermissionDao::getPermissionLevel, permissionLevel); // 级别足够即可
        return CollectionUtils2.isNotEmpty(list(wrapper));
    }

    @Override
    public void copyPermissions(String parentAreaId, String areaId) {
        LambdaQueryWrapper<AreaPermissionDao> permissionQueryWrapper = new LambdaQueryWrapper<>();
        permissionQueryWrapper.eq(AreaPermissionDao::getAreaId, parentAreaId);
        // Rows of every group on the parent are read. A parent with none leaves the new area
        // without any rows.
        List<AreaPermissionDao> areaPermissions = list(permissionQueryWrapper);
        if (CollectionUtils2.isEmpty(areaPermissions)) {
            return;
        }
        areaPermissions.forEach(ap -> {
            // Each copy is a new object without the parent row's id, so save inserts a fresh row.
            AreaPermissionDao permissionDao = new AreaPermissionDao();
            permissionDao.setAreaId(areaId);
            permissionDao.setUserGroupId(ap.getUserGroupId());
            permissionDao.setPermissionLevel(ap.getPermissionLevel());

            // 添加区域，默认子区域复制父区域的独立权限；
            permissionDao.setNoPer(ap.getNoPer());
            permissionDao.setManage(ap.getManage());
            // 添加区域的时候，如果父区域有级联控制，那么子区域也需要级联控制
            if (ap.getPermissionLevel().equals(AreaPermissionLevel.ADMIN.getValue()) || ap.getPermissionLevel().equals(AreaPermissionLevel.CONTROL.getValue())) {
                permissionDao.setNoPer(false);
                permissionDao.setManage(true);
            }
            if (ap.getPermissionLevel().equals(AreaPermissionLevel.READ_ONLY.getValue())) {
                permissionDao.setNoPer(true);
                permissionDao.setManage(false);
            }
            save(permissionDao);
        });
    }


    /**
     * 校验区域权限
     *
     * @param areaPermission 区域权限
     */
    private void validatePermission(AreaPermissionDao areaPermission) {
        // The blank and null checks run before the database lookups, so an empty id fails without
        // a query.
        if (StringUtil.isBlank(areaPermission.getAreaId())) {
            throw new CustomException(ResultCode.AREA_NOT_EXIST);
        }
        if (StringUtil.isBlank(areaPermission.getUserGroupId())) {
            throw new CustomException(ResultCode.USER_GROUP_NOT_EXIST);
        }

        if (Objects.isNull(areaPermission.getPermissionLevel())) {
            throw new CustomException(ResultCode.AREA_PERMISSION_LEVEL_NOT_SUPPORT);
        }

        // 校验区域和用户组是否存在
        AreaDao areaDao = areaMapper.selectById(areaPermission.getAreaId());
        if (Objects.isNull(areaDao)) {
            throw new CustomException(ResultCode.AREA_NOT_EXIST);
        }

        UserGroupDao userGroupDao = userGroupMapper.selectById(areaPermission.getUserGroupId());
        if (Objects.isNull(userGroupDao)) {
            throw new CustomException(ResultCode.USER_GROUP_NOT_EXIST);
        }

        // 校验区域权限是否为admin
        if (areaDao.isRootArea() && userGroupDao.isAdminUserGroup()) {
            throw new CustomException(ResultCode.AREA_PERMISSION_ADMIN);
        }
    }

}
