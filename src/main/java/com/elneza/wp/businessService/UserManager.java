/*
 * Carries out user administration and account events: seeding an initial admin, adding, editing
 * and deleting users, updating the caller's own profile, and writing user-log entries for token
 * expiry and squeeze-out. Mutating paths check uniqueness and referenced records first. A failed
 * check throws CustomException with a ResultCode before anything is saved. Changes are then
 * persisted through UserService and logged by publishing a UserLogEvent through recordUserLog.
 * User type is derived from the group id rather than taken from input. A group change or a switch
 * to LDAP kicks out the user's sessions, and group changes and deletions also publish events for
 * other listeners.
 */
package com.elneza.wp.businessService;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.lang.Validator;
import cn.hutool.core.util.ArrayUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.extra.spring.SpringUtil;
import cn.hutool.json.JSONUtil;

import com.elneza.wp.bean.dto.user.UserDto;
import com.elneza.wp.bean.dto.user.UserProfileDto;
import com.elneza.wp.bean.entity.UserDao;
import com.elneza.wp.bean.event.user.TokenSqueezeOutEvent;
import com.elneza.wp.bean.event.user.UserDeletedEvent;
import com.elneza.wp.bean.event.user.UserGroupChangedEvent;
import com.elneza.wp.common.api.config.SysConfigApi;
import com.elneza.wp.common.api.model.LoginUser;
import com.elneza.wp.common.api.security.context.LoginUserHolder;
import com.elneza.wp.common.core.config.ApplicationConfig;
import com.elneza.wp.common.core.constant.LogConstants;
import com.elneza.wp.common.core.enums.LanguageType;
import com.elneza.wp.common.core.enums.permission.ValidationType;
import com.elneza.wp.common.core.auth.event.TokenExpireEvent;
import com.elneza.wp.common.core.exception.CustomException;
import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.common.core.utils.MessageUtils;
import com.elneza.wp.common.core.utils.ServletUtils;
import com.elneza.wp.common.core.utils.StringUtil;
import com.elneza.wp.common.core.validator.constraint.PassWordValidator;
import com.elneza.wp.common.ldap.properties.LdapSetting;
import com.elneza.wp.common.log.event.UserLogEvent;
import com.elneza.wp.config.InitConfig;
import com.elneza.wp.service.SysConfigService;
import com.elneza.wp.service.UserGroupService;
import com.elneza.wp.service.UserService;
import com.elneza.wp.service.security.TokenService;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.ArrayUtils;
import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

/**
 * user manager
 *
 */
@Service
@AllArgsConstructor
@Slf4j
public class UserManager {
    private final UserService iUserService;
    private final UserGroupService iUserGroupService;
    private final SysConfigApi sysConfigApi;
    private final TokenService tokenService;
    private final ApplicationConfig applicationConfig;
    private final SysConfigService iSysConfigService;
    private final InitConfig initConfig;

    /**
     * Does nothing when a user with the fixed id already exists. Any failure is logged as a
     * warning and swallowed, so the caller never sees an exception.
     */
    public void createAdminIfAbsent() {
        try {
            UserDao user = iUserService.getUserInfo("00000000-0000-0000-0000-000000000000");
            if (Objects.isNull(user)) {
                UserDao userDao = new UserDao();
                userDao.setId("00000000-0000-0000-0000-000000000000");
                userDao.setUsername(initConfig.getAdminName());
                userDao.setPassword(LoginUserHolder.encryptPassword(initConfig.getAdminName()));
                userDao.setNickName(initConfig.getAdminNickName());
                userDao.setUserType(initConfig.getAdminType());
                userDao.setLanguage(iSysConfigService.getDefaultLanguage());
                userDao.setUserGroupId("00000000-0000-0000-0000-000000000000");
                userDao.setDescription(initConfig.getAdminDesc());
                // The winpower validation type is the same one addUser sets for non-LDAP users.
                userDao.setValidationType(ValidationType.winpower.name());
                iUserService.save(userDao);
                log.info("init admin completed.");
            }
        } catch (Exception e) {
            log.warn("init admin error.", e);
        }
    }

    /**
     * add user
     */
    public void addUser(UserDto userDto) {
        // Null excludes no id, so the name must be unused by every existing user.
        if (!iUserService.isUniqueUserName(userDto.getUsername(), null)) {
            throw new CustomException(ResultCode.USER_NAME_EXIST);
        }

        // Email and phone are optional, and uniqueness is checked only when they are given.
        if (StringUtils.hasLength(userDto.getEmail()) && !iUserService.isUniqueEmail(userDto.getEmail(), null)) {
            throw new CustomException(ResultCode.USER_MAIL_EXIST);
        }

        if (StringUtils.hasLength(userDto.getPhone()) && !iUserService.isUniquePhone(userDto.getPhone(), null)) {
            throw new CustomException(ResultCode.USER_PHONE_EXIST);
        }

        if (Objects.isNull(iUserGroupService.getById(userDto.getUserGroupId()))) {
            throw new CustomException(ResultCode.USER_GROUP_NOT_EXIST);
        }

        // Copies matching DTO properties. User type, password, validation type, language and
        // creator are then set below, whatever the DTO carried.
        UserDao user = BeanUtil.toBean(userDto, UserDao.class);
        // The fixed group constant gives SysAdmin; every other group gives Normal.
        if (ObjectUtil.equal(user.getUserGroupId(), "00000000-0000-0000-0000-000000000000")) {
            user.setUserType("SysAdmin");
        } else {
            user.setUserType("Normal");
        }
        // The flag must be set, because unboxing a null throws. LDAP users get an empty stored
        // password and must have LDAP enabled.
        if (userDto.getIsLdapLogin()) {
            checkLdapEnabled();
            user.setPassword("");
            user.setValidationType(ValidationType.ldap.name());
        } else {
            // If PassWordValidator rejects the plain password, USER_PWD_INVALID is thrown and
            // nothing is saved.
            user.setPassword(LoginUserHolder.encryptPassword(userDto.getPassword()));
            validatePassword(userDto.getPassword());
            user.setValidationType(ValidationType.winpower.name());
        }

        // An unsupported or missing language falls back to the system default instead of failing;
        // updateProfile rejects it instead.
        if (LanguageType.isSupportedLang(userDto.getLanguage())) {
            user.setLanguage(userDto.getLanguage());
        } else {
            user.setLanguage(iSysConfigService.getDefaultLanguage());
        }

        user.setCreateUserId(LoginUserHolder.getUserId());

        // A false from save still writes a log entry, with FAIL status. The message is resolved
        // through MessageUtils with the username.
        Integer status = iUserService.save(user) ? LogConstants.SUCCESS : LogConstants.FAIL;
        String msg = MessageUtils.getMessage("addedUser", user.getUsername());
        recordUserLog(LoginUserHolder.getUsername(), LoginUserHolder.getLoginUser().getNickName(), "addUser", status, msg);
    }


    private void validatePassword(String password) {
        if (!PassWordValidator.isValid(password)) {
            throw new CustomException(ResultCode.USER_PWD_INVALID);
        }
    }

    /**
     * edit user
     */
    public void editUser(UserDto userDto) {
        // Partial update: a null DTO field leaves the stored value unchanged.
        UserDao user = iUserService.getById(userDto.getId());
        if (Objects.isNull(user)) {
            throw new CustomException(ResultCode.USER_NOT_EXIST);
        }
        // A blank username is ignored rather than stored.
        if (StringUtil.isNotBlank(userDto.getUsername())) {
            if (!iUserService.isUniqueUserName(userDto.getUsername(), userDto.getId())) {
                throw new CustomException(ResultCode.USER_NAME_EXIST);
            }
            user.setUsername(userDto.getUsername());
        }
        // A non-null blank email skips the format and uniqueness checks and is stored as given,
        // which clears the address. Phone below follows the same rule.
        if (Objects.nonNull(userDto.getEmail())) {
            if (StringUtil.isNotBlank(userDto.getEmail())) {
                if (!Validator.isEmail(userDto.getEmail())) {
                    throw new CustomException(ResultCode.USER_EMAIL_WRONG);
                }
                if (!iUserService.isUniqueEmail(userDto.getEmail(), userDto.getId())) {
                    throw new CustomException(ResultCode.USER_MAIL_EXIST);
                }
            }
            user.setEmail(userDto.getEmail());
        }

        if (Objects.nonNull(userDto.getPhone())) {
            if (StringUtil.isNotBlank(userDto.getPhone()) && !iUserService.isUniquePhone(userDto.getPhone(), userDto.getId())) {
                throw new CustomException(ResultCode.USER_PHONE_EXIST);
            }
            user.setPhone(userDto.getPhone());
        }

        // Only existence is checked here; the group id itself is applied further down.
        if (Objects.nonNull(userDto.getUserGroupId()) && Objects.isNull(iUserGroupService.getById(userDto.getUserGroupId()))) {
            throw new CustomException(ResultCode.USER_GROUP_NOT_EXIST);
        }

        if (Objects.nonNull(userDto.getEmailNotificationLevel())) {
            user.setEmailNotificationLevel(userDto.getEmailNotificationLevel());
        }
        if (Objects.nonNull(userDto.getSmsNotificationLevel())) {
            user.setSmsNotificationLevel(userDto.getSmsNotificationLevel());
        }

        if (Objects.nonNull(userDto.getNickName())) {
            user.setNickName(userDto.getNickName());
        }

        if (Objects.nonNull(userDto.getIsReportEnabled())) {
            user.setIsReportEnabled(userDto.getIsReportEnabled());
        }

        if (Objects.nonNull(userDto.getReportPeriod())) {
            user.setReportPeriod(userDto.getReportPeriod());
        }

        if (Objects.nonNull(userDto.getReportSendTime())) {
            user.setReportSendTime(userDto.getReportSendTime());
        }

        // Type follows the requested group if one is given, otherwise the current group. Example:
        // stored group G and a null DTO group give the type for G.
        if (ObjectUtil.equal(ObjectUtil.defaultIfNull(userDto.getUserGroupId(), user.getUserGroupId()), "00000000-0000-0000-0000-000000000000")) {
            user.setUserType("SysAdmin");
        } else {
            user.setUserType("Normal");
        }

        // Switching to LDAP kicks out existing sessions. Switching back to password login does
        // not, and neither branch touches the stored password.
        if (Objects.nonNull(userDto.getIsLdapLogin())) {
            if (userDto.getIsLdapLogin()) {
                checkLdapEnabled();
                iUserService.kickOutUser(user);
                user.setValidationType(ValidationType.ldap.name());
            } else {
                user.setValidationType(ValidationType.winpower.name());
            }
        }

        boolean needUpdateRBAC = false;
        // Sessions are kicked out only when the group actually changes; sending the current group
        // id again changes nothing here.
        if (Objects.nonNull(userDto.getUserGroupId()) && ObjectUtil.notEqual(userDto.getUserGroupId(), user.getUserGroupId())) {
            iUserService.kickOutUser(user);
            user.setUserGroupId(userDto.getUserGroupId());
            needUpdateRBAC = true;
        }

        Integer status = LogConstants.FAIL;
        if (iUserService.updateById(user)) {
            status = LogConstants.SUCCESS;
            if (needUpdateRBAC) {
                // Published only when the update succeeded and the group changed.
                SpringUtil.getApplicationContext().publishEvent(new UserGroupChangedEvent());
            }
        }
        // The log stores a message key rather than resolved text, unlike addUser and deleteUsers,
        // which resolve through MessageUtils.
        String msgKey = "edit.user.failed";
        if (LogConstants.SUCCESS.equals(status)) {
            msgKey = "edit.user.success";
        }
        recordUserLog(LoginUserHolder.getUsername(), LoginUserHolder.getLoginUser().getNickName(), "editUser", status, msgKey);
    }

    /**
     * update user profile
     *
     * @param userProfileDto userProfileDto
     */
    public void updateProfile(UserProfileDto userProfileDto) {
        // Acts only on the caller's own record. It cannot change the username, group, type or
        // validation type.
        String userId = LoginUserHolder.getUserId();
        UserDao user = iUserService.getById(userId);
        if (Objects.isNull(user)) {
            throw new CustomException(ResultCode.USER_NOT_EXIST);
        }

        if (Objects.nonNull(userProfileDto.getEmail())) {
            if (StringUtil.isNotBlank(userProfileDto.getEmail())) {
                if (!Validator.isEmail(userProfileDto.getEmail())) {
                    throw new CustomException(ResultCode.USER_EMAIL_WRONG);
                }
                if (!iUserService.isUniqueEmail(userProfileDto.getEmail(), userId)) {
                    throw new CustomException(ResultCode.USER_MAIL_EXIST);
                }
            }
            user.setEmail(userProfileDto.getEmail());
        }

        if (Objects.nonNull(userProfileDto.getPhone())) {
            if (StringUtil.isNotBlank(userProfileDto.getPhone()) && !iUserService.isUniquePhone(userProfileDto.getPhone(), userId)) {
                throw new CustomException(ResultCode.USER_PHONE_EXIST);
            }
            user.setPhone(userProfileDto.getPhone());
        }

        if (Objects.nonNull(userProfileDto.getNickName())) {
            user.setNickName(userProfileDto.getNickName());
        }

        // The language must be in the configured support list, otherwise this throws. It is
        // assigned only when it differs from the stored one.
        if (Objects.nonNull(userProfileDto.getLanguage())) {
            checkLanguageSupported(userProfileDto.getLanguage());
        }
        if (Objects.nonNull(userProfileDto.getLanguage()) && ObjectUtil.notEqual(userProfileDto.getLanguage(), user.getLanguage())) {
            user.setLanguage(userProfileDto.getLanguage());
        }

        Integer status = LogConstants.FAIL;
        if (iUserService.updateById(user)) {
            status = LogConstants.SUCCESS;
        }
        String msgKey = "edit.user.failed";
        if (LogConstants.SUCCESS.equals(status)) {
            msgKey = "edit.user.success";
        }
        // Logged under the same operation name and message keys as editUser.
        recordUserLog(LoginUserHolder.getUsername(), LoginUserHolder.getLoginUser().getNickName(), "editUser", status, msgKey);
    }

    /**
     * delete user
     */
    public void deleteUsers(String[] userIds) {
        // A null or empty array is a no-op and writes no log entry.
        if (ArrayUtils.isEmpty(userIds)) {
            return;
        }
        // Sessions are kicked out for every given id before any lookup, including ids with no
        // stored user.
        for (String id : userIds) {
            iUserService.kickOutUser(new UserDao(id));
        }

        List<String> usernames = new ArrayList<>();
        List<String> userIdsList = new ArrayList<>();
        // Only ids that resolve to a stored user are deleted, announced and named in the log. An
        // id given twice appears twice in both lists.
        for (String userId : userIds) {
            UserDao user = iUserService.getById(userId);
            if (!Objects.isNull(user)) {
                usernames.add(user.getUsername());
                userIdsList.add(userId);
            }
        }
        iUserService.deleteUserByIds(userIdsList);
        SpringUtil.getApplicationContext().publishEvent(
                new UserDeletedEvent(userIdsList));
        // The usernames are passed as message arguments.
        String msg = MessageUtils.getMessage("deletedUsers", usernames.toArray());
        recordUserLog(LoginUserHolder.getUsername(), LoginUserHolder.getLoginUser().getNickName(), "deleteUser", LogConstants.SUCCESS, msg);
    }

    /**
     * Throws the same code whether the support list is empty or just lacks the language.
     */
    public void checkLanguageSupported(String language) {
        String[] supportLanguages = applicationConfig.getSupportLanguages();
        if (ArrayUtil.isEmpty(supportLanguages)) {
            throw new CustomException(ResultCode.COMMON_LANG_NOT_SUPPORT);
        }
        if (!ArrayUtil.contains(supportLanguages, language)) {
            throw new CustomException(ResultCode.COMMON_LANG_NOT_SUPPORT);
        }
    }

    /**
     * remove the given token
     *
     * @param tokenId tokenId
     */
    public void removeToken(String tokenId) {
        tokenService.removeToken(tokenId);
    }

    /**
     * token expire 异步事件处理
     *
     * @param tokenExpireEvent tokenExpireEvent
     */
    @Async
    @EventListener
    public void handleTokenExpireEvent(TokenExpireEvent tokenExpireEvent) {
        try {
            log.debug("TokenExpireEvent expire:{}", tokenExpireEvent.getExpire());
            log.debug("TokenExpireEvent data:{}", tokenExpireEvent.getData());
            // Round-trips the event data through JSON to turn whatever object it carries into a
            // LoginUser.
            LoginUser loginUser = JSONUtil.toBean(JSONUtil.toJsonStr(tokenExpireEvent.getData()), LoginUser.class);
            if (Objects.isNull(loginUser)) {
                log.debug("event.getData() toBean>LoginUser is null,will not record token expire to user log");
                return;
            }
            String username = loginUser.getUsername();
            String nickName = loginUser.getNickName();
            // Timekeys are subtracted directly, so durations are in the timekeys' own unit.
            // Example: create 1000, expire 4600, event 2800 gives a configured duration of 3600
            // and a real one of 1800.
            long defaultUserExpireTimekey = loginUser.getExpireTimekey() - loginUser.getCreateTimekey();
            long realDuration = tokenExpireEvent.getTimekey() - loginUser.getCreateTimekey();
            // Temp-live tokens are skipped and not logged. A null flag throws on unboxing and is
            // caught below.
            if (loginUser.getTempLive()) {
                log.debug("temp live tokenId={} expired({duration={}}),no need to save user log", loginUser.getTokenId(), realDuration);
                return;
            }
            String msg = MessageFormat.format("tokenId={0} duration:{1},real duration:{2}", loginUser.getTokenId(), defaultUserExpireTimekey, realDuration);
            recordUserLog(username, nickName, TokenExpireEvent.class.getSimpleName(), LogConstants.SUCCESS, msg);
        } catch (Exception exception) {
            // Any failure ends in an error log, so this listener never throws.
            log.error("TokenExpireEvent handle failed: {}", exception.getMessage());
        }
    }

    /**
     * token被挤下线 异步事件处理
     *
     * @param squeezeOutEvent squeezeOutEvent
     */
    @Async
    @EventListener
    public void handleTokenSqueezeOutEvent(TokenSqueezeOutEvent squeezeOutEvent) {
        // Uses the same duration arithmetic as token expiry, but has no temp-live skip and no
        // catch. Every squeeze-out is logged, and any exception propagates out of the listener.
        LoginUser logoutUser = squeezeOutEvent.getLogoutUser();
        String username = logoutUser.getUsername();
        String nickName = logoutUser.getNickName();
        long defaultUserExpireTimekey = logoutUser.getExpireTimekey() - logoutUser.getCreateTimekey();
        long realDuration = squeezeOutEvent.getTimekey() - logoutUser.getCreateTimekey();
        String msg = MessageFormat.format("token duration:{0},real duration:{1}", defaultUserExpireTimekey, realDuration);
        recordUserLog(username, nickName, TokenSqueezeOutEvent.class.getSimpleName(), LogConstants.SUCCESS, msg);
    }

    /**
     * Attaches the current request from ServletUtils and publishes the event; persisting it is
     * left to the listeners.
     */
    public void recordUserLog(String username, String userNickName, String operName, Integer status, String message) {
        UserLogEvent event = new UserLogEvent();
        event.setUsername(username);
        event.setUserNickName(userNickName);
        event.setOperName(operName);
        event.setStatus(status);
        event.setMessage(message);
        event.setRequest(ServletUtils.getRequest());
        SpringUtil.getApplicationContext().publishEvent(event);
    }

    /**
     * Missing config, a null enabled flag and false all produce the same USER_LDAP_LOGIN_DISABLE
     * error.
     */
    public void checkLdapEnabled() {
        LdapSetting ldapSetting = sysConfigApi.getConfig(LdapSetting.class);
        if (Objects.isNull(ldapSetting)) {
            throw new CustomException(ResultCode.USER_LDAP_LOGIN_DISABLE);
        }
        if (Objects.isNull(ldapSetting.getEnabled())) {
            throw new CustomException(ResultCode.USER_LDAP_LOGIN_DISABLE);
        }
        if (!ldapSetting.getEnabled()) {
            throw new CustomException(ResultCode.USER_LDAP_LOGIN_DISABLE);
        }
    }
}
