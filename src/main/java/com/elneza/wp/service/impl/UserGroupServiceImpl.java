/*
 * Pages user groups with optional fuzzy filters and deletes groups in one transaction.
 * deleteUserGroups checks every id before deleting anything. An id that is the admin group, a
 * default-category group or a group with assigned users throws and rolls back the whole batch.
 * Once all ids pass, the area permission rows that reference the groups are removed, then the
 * groups themselves, and rollbackFor = Exception.class undoes both on any failure.
 */
package com.elneza.wp.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.elneza.wp.bean.dto.usergroup.UserGroupDto;
import com.elneza.wp.bean.entity.AreaPermissionDao;
import com.elneza.wp.bean.entity.UserDao;
import com.elneza.wp.bean.entity.UserGroupDao;
import com.elneza.wp.bean.vo.usergroup.UserGroupVo;
import com.elneza.wp.common.core.enums.permission.UserGroupCategory;
import com.elneza.wp.common.core.exception.CustomException;
import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.mapper.AreaPermissionMapper;
import com.elneza.wp.mapper.UserGroupMapper;
import com.elneza.wp.mapper.UserMapper;
import com.elneza.wp.mybatis.core.page.PageQuery;
import com.elneza.wp.mybatis.core.page.TableDataInfo;
import com.elneza.wp.service.UserGroupService;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import lombok.RequiredArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * <p>
 * 用户组（角色）表 服务实现类
 * </p>
 *
 */
@Service
@RequiredArgsConstructor
public class UserGroupServiceImpl extends ServiceImpl<UserGroupMapper, UserGroupDao> implements UserGroupService {

    private final UserMapper userMapper;
    private final AreaPermissionMapper areaPermissionMapper;

    @Override
    public TableDataInfo<UserGroupVo> pageUserGroups(UserGroupDto userGroupDto, PageQuery pageQuery) {
        LambdaQueryWrapper<UserGroupDao> wrapper = new LambdaQueryWrapper<>();

        // Each like condition is added only when its filter is non-blank, so a null or blank name
        // or description means no filtering on that column.
        wrapper.like(StringUtils.isNotBlank(userGroupDto.getName()), UserGroupDao::getName, userGroupDto.getName());
        wrapper.like(StringUtils.isNotBlank(userGroupDto.getDescription()), UserGroupDao::getDescription, userGroupDto.getDescription());

        // Rows are read as UserGroupDao and returned as UserGroupVo pages, with paging taken from
        // pageQuery.
        Page<UserGroupVo> page = baseMapper.selectVoPage(pageQuery.build(), wrapper);
        return TableDataInfo.build(page);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public int deleteUserGroups(String[] userGroupIds) {
        for (String userGroupId : userGroupIds) {
            // 检查是否是系统管理员用户组
            UserGroupDao adminGroup = new UserGroupDao(userGroupId);
            checkAdminGroup(adminGroup);
            
            // 执行删除前的其他检查和操作（如果需要）
            onDeleting(userGroupId);

            // 检查是否是默认用户组
            UserGroupDao userGroup = getById(userGroupId);
            // getById returns null for an unknown id, and checkDefaultGroup lets null pass.
            checkDefaultGroup(userGroup);
            
            // 检查用户组是否已经被分配给用户
            long count = countUsersInGroup(userGroupId);
            // Any single user still in the group blocks the whole batch, since the throw rolls
            // back the transaction.
            if (count > 0) {
                throw new CustomException(ResultCode.USER_GROUP_ALREADY_ASSIGN, userGroup.getName());
            }
        }

        // Reaching this line means every id passed all checks in the loop above.
        List<String> ids = Arrays.asList(userGroupIds);

        // 删除前先移除与用户组相关的区域权限
        areaPermissionMapper.delete(new LambdaQueryWrapper<AreaPermissionDao>()
                .in(AreaPermissionDao::getUserGroupId, ids));

        // The returned count covers user group rows only, not the area permission rows deleted
        // just before.
        return baseMapper.deleteByIds(ids);
    }

    @Override
    public long countUsersInGroup(String userGroupId) {
        return userMapper.selectCount(new LambdaQueryWrapper<UserDao>().eq(UserDao::getUserGroupId, userGroupId));
    }

    @Override
    public void checkAdminGroup(UserGroupDao userGroupDao) {
        // A null id skips the check, so a group object without an id never raises
        // USER_GROUP_ADMIN.
        if (Objects.nonNull(userGroupDao.getId()) && userGroupDao.isAdminUserGroup()) {
            throw new CustomException(ResultCode.USER_GROUP_ADMIN);
        }
    }

    /**
     * Called once per id inside the delete transaction, after the admin check and before the
     * default and assignment checks.
     */
    @Override
    public void onDeleting(String userGroupId) {

    }

    private void checkDefaultGroup(UserGroupDao userGroupDao) {
        // Objects.equals makes a null category simply not match DEFAULT instead of throwing.
        if (Objects.nonNull(userGroupDao) && Objects.equals(UserGroupCategory.DEFAULT.getValue(), userGroupDao.getCategory())) {
            throw new CustomException(ResultCode.USER_GROUP_DEFAULT, userGroupDao.getName());
        }
    }

}
