/*
 * Builds the list of permission keys for a user. An admin gets only the wildcard "*". Any other
 * user gets the keys of resources tied to their user type, plus the keys of resources granted to
 * their user group, which are looked up by id.
 */
package com.elneza.wp.service.security;

import com.elneza.wp.bean.entity.ResourceDao;
import com.elneza.wp.bean.entity.UserDao;
import com.elneza.wp.bean.entity.UserGroupResourceDao;
import com.elneza.wp.common.core.utils.ListUtil;
import com.elneza.wp.service.ResourceService;
import com.elneza.wp.service.UserGroupResourceService;

import java.util.ArrayList;
import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
@RequiredArgsConstructor
public class ResourcePermissionService {

    private final ResourceService iResourceService;

    private final UserGroupResourceService iUserGroupResourceService;

    public List<String> getPermissionKeys(UserDao user) {
        List<String> permissionKeys = new ArrayList<>();
        // Admins skip every lookup.
        if (user.isAdmin()) {
            permissionKeys.add("*");
        } else {
            String userGroupId = user.getUserGroupId();
            String userType = user.getUserType();
            //resources for user type
            List<ResourceDao> byUserType = iResourceService.findByUserType(userType);
            // Replaces the empty starting list with the user-type keys, which group keys are then
            // appended to.
            permissionKeys = ListUtil.map(byUserType, ResourceDao::getResourceKey);

            //user group resources
            List<UserGroupResourceDao> groupResources = iUserGroupResourceService.findByUserGroupId(userGroupId);
            if (!CollectionUtils.isEmpty(groupResources)) {
                // Group links hold only resource ids, so the resources are fetched to read their
                // keys; a key found through both type and group appears twice.
                List<Long> resourceIds = ListUtil.map(groupResources, UserGroupResourceDao::getResourceId);
                List<ResourceDao> resourceDaos = iResourceService.findResourcesByIds(resourceIds);
                List<String> resourceKeys = ListUtil.map(resourceDaos, ResourceDao::getResourceKey);
                permissionKeys.addAll(resourceKeys);
            }

        }
        return permissionKeys;
    }

}
