/*
 * Authenticates a username for Spring Security and turns the stored user into a LoginUser.
 * loadUserByUsername rejects unknown or disabled users. It checks password expiry only for users
 * with a recorded password change, then validates the password through LDAP or locally according
 * to validationType. buildUserDetails adds permission keys and the user group's data scope.
 */
package com.elneza.wp.service.security;

import cn.hutool.core.convert.Convert;

import com.elneza.wp.bean.entity.UserDao;
import com.elneza.wp.bean.entity.UserGroupDao;
import com.elneza.wp.common.api.auth.UserDetailsApi;
import com.elneza.wp.common.api.model.LoginUser;
import com.elneza.wp.common.core.enums.permission.ValidationType;
import com.elneza.wp.common.core.exception.CustomException;
import com.elneza.wp.service.UserGroupService;
import com.elneza.wp.service.UserService;

import java.util.Objects;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.stereotype.Service;

/**
 * 用户详细信息服务实现
 * 实现自定义UserDetailsService接口，用于Spring Security的用户认证和授权。
 *
 * @see UserDetailsApi
 */
@Service
@RequiredArgsConstructor
@Slf4j
public class UserDetailsServiceImpl implements UserDetailsApi {
    private final UserService userService;
    private final PasswordService passwordService;
    private final ResourcePermissionService resourcePermissionService;
    private final UserGroupService userGroupService;

    /**
     * 按用户名加载用户详情
     * <p>根据用户名在数据库中查询用户，并进行账户有效性和密码验证，返回用户详细信息。</p>
     *
     * @param username the username identifying the user whose data is required.
     * @return a fully populated user record (never <code>null</code>)
     * @throws CustomException if the user is not enabled or could not be found
     */
    public UserDetails loadUserByUsername(String username) {
        UserDao userDao = userService.getUserByUsername(username);
        if (Objects.nonNull(userDao)) {
            // The enabled check runs only on a found user, and the null check follows, so the two
            // cases raise different message keys.
            if (!userDao.getIsEnabled()) {
                log.warn("login user：{} is not enabled.", username);
                throw new CustomException("user.enabled.false");
            }
        }
        if (Objects.isNull(userDao)) {
            throw new CustomException("user.not.exists");
        }
        // Users with no recorded password change skip the expiry check; TokenService later flags
        // such non-LDAP users as first-time logins.
        if (!Objects.isNull(userDao.getPasswordUpdatedTime())) {
            passwordService.checkPasswordExpired(userDao);
        }
        // validationType is compared with the enum constant's name, so any other value, including
        // null, goes to local validation.
        if (ValidationType.ldap.name().equals(userDao.getValidationType())) {
            passwordService.validateLdapPassword(userDao);
        } else {
            passwordService.validatePassword(userDao);
        }
        return this.buildUserDetails(userDao);
    }

    /**
     * 构建用户详细信息
     * <p>将用户实体信息转换为LoginUser对象，并添加用户权限信息。</p>
     *
     * @param user 用户实体
     * @return UserDetails对象
     */
    public UserDetails buildUserDetails(UserDao user) {
        // Permission keys are resolved once here and stored on the LoginUser that the session
        // carries.
        LoginUser loginUser = new LoginUser(user.getId(), user.getUserType(),
                user.getUserGroupId(), user.getUsername(),
                user.getPassword(), user.getPasswordUpdatedTime(),
                user.getNickName(), user.getValidationType(),
                // 权限标识
                resourcePermissionService.getPermissionKeys(user)
        );
        // 数据范围取自用户组 (T_USER_GROUP.DATA_SCOPE)
        UserGroupDao userGroup = userGroupService.getById(user.getUserGroupId());
        // The scope is null when the group is not found; otherwise Convert.toStr turns the group's
        // stored data scope into a string.
        loginUser.setUserGroupScope(Objects.isNull(userGroup) ? null : Convert.toStr(userGroup.getDataScope()));
        return loginUser;
    }
}
