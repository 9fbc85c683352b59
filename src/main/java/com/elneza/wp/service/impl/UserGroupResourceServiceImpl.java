/*
 * Stores and removes the link rows that grant a user group access to a resource. bindResources
 * walks the given links and skips null entries and admin groups. It validates each remaining link
 * through checkMapping and inserts it only when the same group and resource pair is not already
 * stored, so binding a pair twice leaves one row. findByUserGroupId and deleteMappings are single
 * mapper calls.
 */
package com.elneza.wp.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.elneza.wp.bean.entity.ResourceDao;
import com.elneza.wp.bean.entity.UserGroupDao;
import com.elneza.wp.bean.entity.UserGroupResourceDao;
import com.elneza.wp.common.core.exception.CustomException;
import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.common.core.utils.StringUtil;
import com.elneza.wp.mapper.ResourceMapper;
import com.elneza.wp.mapper.UserGroupMapper;
import com.elneza.wp.mapper.UserGroupResourceMapper;
import com.elneza.wp.service.UserGroupResourceService;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 系统角色资源（系统角色权限）表 服务实现类
 * </p>
 *
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class UserGroupResourceServiceImpl extends ServiceImpl<UserGroupResourceMapper, UserGroupResourceDao> implements UserGroupResourceService {

    private final ResourceMapper resourceMapper;
    private final UserGroupMapper userGroupMapper;

    @Override
    public List<UserGroupResourceDao> findByUserGroupId(String userGroupId) {
        LambdaQueryWrapper<UserGroupResourceDao> wrapper = new LambdaQueryWrapper<>();
        wrapper.eq(UserGroupResourceDao::getUserGroupId, userGroupId);
        return baseMapper.selectList(wrapper);
    }

    @Override
    public void bindResources(List<UserGroupResourceDao> userGroupResources) {
        for (UserGroupResourceDao userGroupResource : userGroupResources) {
            if (Objects.isNull(userGroupResource)) {
                continue;
            }

            // The group is looked up first, so an unknown group id fails with USER_GROUP_NOT_EXIST
            // before any resource is checked.
            UserGroupDao userGroup = userGroupMapper.selectById(userGroupResource.getUserGroupId());
            if (Objects.isNull(userGroup)) {
                throw new CustomException(ResultCode.USER_GROUP_NOT_EXIST);
            }

            // 管理员用户组不需要绑定权限
            if (userGroup.isAdminUserGroup()) {
                continue;
            }

            // Runs only for non-admin groups, so a missing resource is never reported for an admin
            // group's links.
            checkMapping(userGroupResource);

            LambdaQueryWrapper<UserGroupResourceDao> wrapper = new LambdaQueryWrapper<>();
            wrapper.eq(UserGroupResourceDao::getResourceId, userGroupResource.getResourceId());
            wrapper.eq(UserGroupResourceDao::getUserGroupId, userGroupResource.getUserGroupId());

            // The lookup is keyed on both ids, so the same resource may still be linked to other
            // groups.
            UserGroupResourceDao dbResource = getOne(wrapper);
            if (Objects.isNull(dbResource)) {
                save(userGroupResource);
            }
        }
    }

    @Override
    public int deleteMappings(String[] mappingIds) {
        // The result is the row count the mapper reports, so ids that match no row add nothing to
        // it.
        List<String> idList = Arrays.asList(mappingIds);
        return baseMapper.deleteByIds(idList);
    }

    /**
     * The two field checks run before the resource lookup, so a null resource id or a blank group
     * id fails without a database read.
     */
    private void checkMapping(UserGroupResourceDao userGroupResourceDao) {
        if (Objects.isNull(userGroupResourceDao.getResourceId())) {
            throw new CustomException(ResultCode.RESOURCE_NOT_EXIST);
        }
        if (StringUtil.isBlank(userGroupResourceDao.getUserGroupId())) {
            throw new CustomException(ResultCode.USER_GROUP_NOT_EXIST);
        }

        ResourceDao resource = resourceMapper.selectById(userGroupResourceDao.getResourceId());
        if (Objects.isNull(resource)) {
            throw new CustomException(ResultCode.RESOURCE_NOT_EXIST);
        }
    }
}
