/*
 * Checks and changes user passwords. At login, checkPasswordExpired and either validatePassword or
 * validateLdapPassword read the credentials from the current Authentication. They keep a failure
 * count per username through UserService and refuse the login once the count reaches the
 * configured maximum. changePassword, the forgot-password pair (sendForgotPasswordCode, then
 * resetPassword) and reinitializePassword all refuse accounts whose validation type is ldap, store
 * a newly encrypted password and publish a UserLogEvent through publishUserLog. resetPassword
 * reads its code from the cache under "email_forgot_pwd:" or "sms_forgot_pwd:" plus the user's
 * address or phone, and deletes it once the update succeeds.
 */
package com.elneza.wp.service.security;

import cn.hutool.core.io.IoUtil;
import cn.hutool.core.lang.Dict;
import cn.hutool.core.lang.Validator;
import cn.hutool.extra.spring.SpringUtil;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;
import cn.hutool.setting.yaml.YamlUtil;

import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.elneza.wp.bean.dto.user.ChangePwdDto;
import com.elneza.wp.bean.dto.user.ResetPasswordDto;
import com.elneza.wp.bean.entity.MqttConnectInfoDao;
import com.elneza.wp.bean.entity.UserDao;
import com.elneza.wp.bean.event.notification.ValidationCodeEmailEvent;
import com.elneza.wp.bean.event.notification.ValidationCodeSmsEvent;
import com.elneza.wp.bean.event.user.ReInitialPasswordEvent;
import com.elneza.wp.common.api.security.context.LoginUserHolder;
import com.elneza.wp.common.api.model.LoginUser;
import com.elneza.wp.common.core.constant.LogConstants;
import com.elneza.wp.common.core.enums.NotificationType;
import com.elneza.wp.common.core.enums.permission.ValidationType;
import com.elneza.wp.common.core.exception.CustomException;
import com.elneza.wp.common.core.exception.RateLimitException;
import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.common.core.utils.CacheUtils;
import com.elneza.wp.common.core.utils.ServletUtils;
import com.elneza.wp.common.core.utils.StringUtil;
import com.elneza.wp.common.core.utils.file.FileUtils;
import com.elneza.wp.common.ldap.properties.LdapSetting;
import com.elneza.wp.common.ldap.service.LdapService;
import com.elneza.wp.common.log.event.UserLogEvent;
import com.elneza.wp.common.security.core.context.AuthenticationContext;
import com.elneza.wp.service.SysConfigService;
import com.elneza.wp.service.UserService;

import java.io.FileWriter;
import java.io.IOException;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.util.Objects;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Component;
import org.springframework.validation.annotation.Validated;

/**
 * Spring component whose collaborators arrive through the Lombok-generated constructor, one
 * argument per final field.
 */
@Slf4j
@Component
@RequiredArgsConstructor
public class PasswordService {

    /**
     * Alphabet for randomString: 26 lowercase letters and 10 digits, so 36 equally likely
     * characters.
     */
    private static final String RANDOM_CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";

    /**
     * One static instance serves every call; SecureRandom is thread-safe, so concurrent
     * reinitializations can share it.
     */
    private static final SecureRandom SECURE_RANDOM = new SecureRandom();

    private final UserService iUserService;

    private final ValidationCodeService validationCodeService;

    /**
     * Supplies the LdapSetting that is read afresh on each LDAP login.
     */
    private final SysConfigService iSysConfigService;

    private final LdapService ldapService;

    /**
     * check password expired
     *
     * @param user user
     */
    public void checkPasswordExpired(UserDao user) {
        // A null expiry time means no expiry applies and the check passes; otherwise login fails
        // once the current time is past it.
        LocalDateTime expireTime = iUserService.getPasswordExpiredTime(user);
        if (Objects.nonNull(expireTime) && LocalDateTime.now().isAfter(expireTime)) {
            log.warn("login user：{} password expires", user.getUsername());
            throw new CustomException("user.password.expires");
        }
    }

    /**
     * validate password
     *
     * @param user user
     */
    public void validatePassword(UserDao user) {
        // The password being checked comes from the authentication context; the user argument only
        // supplies the stored hash to compare against.
        Authentication authentication = AuthenticationContext.getContext();
        String username = authentication.getName();
        String password = authentication.getCredentials().toString();
        Integer retryCount = iUserService.getRetryCount(username);
        Integer maxRetryCount = iUserService.getMaxRetryCount();
        // A user with no recorded failures is treated as having zero.
        if (Objects.isNull(retryCount)) {
            retryCount = 0;
        }
        // Lockout is checked before the password, so even a correct password is refused at the
        // limit. With a maximum of 5, the fifth wrong attempt stores 5, and every attempt after
        // that fails here.
        if (retryCount >= maxRetryCount) {
            throw new CustomException("user.password.retry.limit.exceed");
        }
        if (!matchPassword(password, user.getPassword())) {
            // Each mismatch increments and stores the count before throwing, so the failure is
            // recorded even though the call ends in an exception.
            retryCount += 1;
            iUserService.setRetryCount(username, retryCount);
            throw new CustomException("user.password.not.match");
        } else if (retryCount > 0) {
            clearErrorCount(username);
        }
    }

    /**
     * validate password
     *
     * @param user user
     */
    public void validateLdapPassword(UserDao user) {
        Authentication authentication = AuthenticationContext.getContext();
        String username = authentication.getName();
        LdapSetting ldap = iSysConfigService.getConfig(LdapSetting.class);
        // LDAP counts as disabled when the setting is missing or its enabled flag is null or
        // false.
        boolean ldapDisabled = Objects.isNull(ldap) || !Boolean.TRUE.equals(ldap.getEnabled());
        if (ldapDisabled) {
            log.warn("login user：{} can not validate by ldap.ldap login disabled", username);
            throw new CustomException("ldap.not.enabled");
        }
        // Same lockout rule as validatePassword, applied before the directory is contacted.
        Integer retryCount = iUserService.getRetryCount(username);
        Integer maxRetryCount = iUserService.getMaxRetryCount();
        if (Objects.isNull(retryCount)) {
            retryCount = 0;
        }
        if (retryCount >= maxRetryCount) {
            throw new CustomException("user.password.retry.limit.exceed");
        }
        String password = authentication.getCredentials().toString();
        // On LDAP success the counter is cleared without checking it first, and the supplied
        // password is encrypted into the passed object; nothing here saves that object.
        if (ldapService.authenticate(username, password)) {
            clearErrorCount(username);
            user.setPassword(LoginUserHolder.encryptPassword(password));
        } else {
            retryCount += 1;
            iUserService.setRetryCount(username, retryCount);
            throw new CustomException("user.password.not.match");
        }
    }

    /**
     * validate mqtt password
     */
    public void validateMqttPassword(MqttConnectInfoDao mqttConnectInfo) {
        Authentication authentication = AuthenticationContext.getContext();
        String password = authentication.getCredentials().toString();
        // Compares against the connection's secret; MQTT logins keep no failure count.
        if (!matchPassword(password, mqttConnectInfo.getConnectSecret())) {
            throw new CustomException("user.password.not.match");
        }
    }

    public boolean matchPassword(String password, String dbPassword) {
        // LoginUserHolder compares the plain password with the stored encoded form.
        return LoginUserHolder.matchesPassword(password, dbPassword);
    }

    public void clearErrorCount(String loginName) {
        // Same "pwd_err_cnt:" key that reinitializePassword deletes directly after a successful
        // reset.
        CacheUtils.deleteCacheObject("pwd_err_cnt:" + loginName);
    }


    /**
     * 修改用户密码
     *
     * @param changePwdDto changePwdDto
     * @return boolean
     */
    public boolean changePassword(@Validated ChangePwdDto changePwdDto) {
        // The password changed is always the current login user's, never one named in the request.
        LoginUser loginUser = LoginUserHolder.getLoginUser();
        if (loginUser == null) {
            throw new CustomException(ResultCode.UNAUTHORIZED);
        }
        // Accounts validated by LDAP are checked against the directory at login, so a local change
        // is refused.
        if (loginUser.getValidationType().equals(ValidationType.ldap.name())) {
            throw new CustomException(ResultCode.OPERATION_NOT_SUPPORT_VALIDATION_TYPE);
        }
        // Plain-text comparison, done before any database read.
        if (Objects.equals(changePwdDto.getNewPassword(), changePwdDto.getOldPassword())) {
            throw new CustomException(ResultCode.PASSWORD_CAN_NOT_EQUAL);
        }
        // Reloads the user by id to get the stored password hash.
        UserDao byId = iUserService.getById(loginUser.getUserId());
        if (Objects.isNull(byId)) {
            throw new CustomException(ResultCode.USER_NOT_EXIST);
        }
        // The old password must match the stored hash before the new one is written.
        if (!LoginUserHolder.matchesPassword(changePwdDto.getOldPassword(), byId.getPassword())) {
            throw new CustomException(ResultCode.PASSWORD_OLD_VALID_FAIL);
        }
        // The change time is stamped together with the encrypted password, and the whole entity is
        // then saved.
        byId.setPasswordUpdatedTime(LocalDateTime.now());
        byId.setPassword(LoginUserHolder.encryptPassword(changePwdDto.getNewPassword()));
        boolean updateById = iUserService.updateById(byId);
        // Status stays FAIL unless the save succeeded; the log event is published in both cases.
        Integer status = LogConstants.FAIL;
        if (updateById) {
            status = LogConstants.SUCCESS;
        }

        publishUserLog(loginUser.getUsername(), loginUser.getNickName(), "changePassword", status, "change.password.success");

        return updateById;
    }

    /**
     * send forgot password validation code
     *
     * @param type     type
     * @param username username
     */
    public void sendForgotPasswordCode(String type, String username) {
        // Only the names of NotificationType.sms and NotificationType.email are accepted.
        if (StringUtil.notEquals(type, NotificationType.sms.name()) && StringUtil.notEquals(type, NotificationType.email.name())) {
            throw new CustomException(ResultCode.COMMON_PARAMETER_INVALID);
        }
        UserDao byId = iUserService.getUserByUsername(username);
        if (Objects.isNull(byId)) {
            throw new CustomException(ResultCode.USER_NOT_EXIST);
        }
        // LDAP accounts have no local password to reset.
        if (byId.getValidationType().equals(ValidationType.ldap.name())) {
            throw new CustomException(ResultCode.OPERATION_NOT_SUPPORT_VALIDATION_TYPE);
        }
        String language = byId.getLanguage();
        if (Objects.equals(type, NotificationType.email.name())) {
            if (StringUtil.isBlank(byId.getEmail())) {
                throw new CustomException(ResultCode.USER_EMAIL_WRONG);
            }
            // A non-blank entry under "email_forgot_pwd_sent:" plus the address blocks sending
            // another code.
            String emailCode = CacheUtils.getCacheObject("email_forgot_pwd_sent:" + byId.getEmail());
            if (!StringUtil.isBlank(emailCode)) {
                throw new CustomException(ResultCode.VALIDATION_CODE_ALREADY_SENT);
            }
            // The code is generated for the stored address and handed to an event, along with the
            // user's language, for delivery.
            String validationCode = validationCodeService.generateEmailCode(byId.getEmail());
            SpringUtil.getApplicationContext().publishEvent(new ValidationCodeEmailEvent(byId.getEmail(), validationCode, language));
        } else if (Objects.equals(type, NotificationType.sms.name())) {
            if (StringUtil.isBlank(byId.getPhone())) {
                throw new CustomException(ResultCode.USER_PHONE_WRONG);
            }
            // Same resend guard for SMS, keyed by the stored phone number.
            String smsCode = CacheUtils.getCacheObject("sms_forgot_pwd_sent:" + byId.getPhone());
            if (!StringUtil.isBlank(smsCode)) {
                throw new CustomException(ResultCode.VALIDATION_CODE_ALREADY_SENT);
            }
            String validationCode = validationCodeService.generateSmsCode(byId.getPhone());
            SpringUtil.getApplicationContext().publishEvent(new ValidationCodeSmsEvent(byId.getPhone(), validationCode, language));
        }
    }


    /**
     * reset password
     *
     * @param resetPasswordDto resetPasswordDto
     * @return boolean
     */
    public boolean resetPassword(@Validated ResetPasswordDto resetPasswordDto) {
        UserDao byId = iUserService.getUserByUsername(resetPasswordDto.getUsername());
        if (Objects.isNull(byId)) {
            throw new CustomException(ResultCode.USER_NOT_EXIST);
        }
        if (byId.getValidationType().equals(ValidationType.ldap.name())) {
            throw new CustomException(ResultCode.OPERATION_NOT_SUPPORT_VALIDATION_TYPE);
        }
        String key = "";
        // The key is built from the requested channel and the contact stored on the user record,
        // not from anything else in the request.
        if (NotificationType.email.name().equals(resetPasswordDto.getType())) {
            key = "email_forgot_pwd:" + byId.getEmail();
        } else if (NotificationType.sms.name().equals(resetPasswordDto.getType())) {
            key = "sms_forgot_pwd:" + byId.getPhone();
        }

        // The blank check comes before the comparison, so a missing code and a wrong code report
        // different errors.
        String code = CacheUtils.getCacheObject(key);
        if (StringUtil.isBlank(code)) {
            throw new CustomException(ResultCode.VALIDATION_CODE_EXPIRED);
        }
        // Exact string comparison with the submitted code.
        if (StringUtil.notEquals(code, resetPasswordDto.getValidationCode())) {
            throw new CustomException(ResultCode.VALIDATION_CODE_INCORRECT);
        }
        byId.setPasswordUpdatedTime(LocalDateTime.now());
        byId.setPassword(LoginUserHolder.encryptPassword(resetPasswordDto.getNewPassword()));
        boolean updateById = iUserService.updateById(byId);
        Integer status = LogConstants.FAIL;
        if (updateById) {
            // The code is removed only after a successful save, so it cannot be used twice, while
            // a failed save leaves it for another try.
            CacheUtils.deleteCacheObject(key);
            status = LogConstants.SUCCESS;
        }

        // Logged under the reset user's own name and nickname.
        publishUserLog(byId.getUsername(), byId.getNickName(), "resetPassword", status, "reset.password.success");

        return updateById;
    }


    /**
     * ReInitializePassword
     *
     * @param userId
     * @param isSendEmail
     * @return java.lang.String
     */

    public String reinitializePassword(String userId, Boolean isSendEmail) {
        UserDao byId = iUserService.getById(userId);
        if (Objects.isNull(byId)) {
            throw new CustomException(ResultCode.USER_NOT_EXIST);
        }
        if (byId.getValidationType().equals(ValidationType.ldap.name())) {
            throw new CustomException(ResultCode.OPERATION_NOT_SUPPORT_VALIDATION_TYPE);
        }
        // When the password is to be mailed, the address must be a valid email before anything
        // changes.
        if (isSendEmail && !Validator.isEmail(byId.getEmail())) {
            throw new CustomException(ResultCode.USER_EMAIL_WRONG);
        }
        // A non-blank "re_initial_password:" entry for this user blocks another run. The entry is
        // written at the end of the method whether or not the update succeeded.
        String cacheCode = CacheUtils.getCacheObject("re_initial_password:" + userId);
        if (!StringUtil.isBlank(cacheCode)) {
            throw new RateLimitException("");
        }
        // Update by id that also clears the password update time.
        LambdaUpdateWrapper<UserDao> wrapper = new LambdaUpdateWrapper<>();
        wrapper.eq(UserDao::getId, byId.getId());
        wrapper.set(UserDao::getPasswordUpdatedTime, null);
        // Five uppercase letters or digits, an underscore, then three lowercase letters or digits,
        // nine characters in all, e.g. "AB3C9_x7k".
        String randomPwd = randomString(5).toUpperCase() + "_" + randomString(3);
        String encode = LoginUserHolder.encryptPassword(randomPwd);
        wrapper.set(UserDao::getPassword, encode);
        boolean updateById = iUserService.update(wrapper);
        Integer status = LogConstants.FAIL;
        if (updateById) {
            //clear errCnt
            CacheUtils.deleteCacheObject("pwd_err_cnt:" + byId.getUsername());
            // When mailed, the plain password goes only into the event and the returned value is
            // blanked, so the caller gets an empty string; otherwise the plain password is
            // returned.
            if (isSendEmail && Validator.isEmail(byId.getEmail())) {
                ReInitialPasswordEvent event = new ReInitialPasswordEvent();
                event.setUsername(byId.getUsername());
                event.setPassword(randomPwd);
                event.setEmail(byId.getEmail());
                event.setPhone(byId.getPhone());
                event.setPasswordUpdatedTime(LocalDateTime.now());
                event.setUserLanguage(byId.getLanguage());
                SpringUtil.getApplicationContext().publishEvent(event);
                randomPwd = "";
            }
            status = LogConstants.SUCCESS;
        }
        String operMessage = "initial.password.failed";
        if (LogConstants.SUCCESS.equals(status)) {
            operMessage = "initial.password.success";
        }
        // The log records the current login user who made the call, not the target user;
        // getLoginUser() must return a user here.
        publishUserLog(LoginUserHolder.getUsername(), LoginUserHolder.getLoginUser().getNickName(), "resetPassword", status, operMessage);

        // Sets the guard checked above, with 60000L passed as its timeout.
        CacheUtils.setCacheObject("re_initial_password:" + userId, "true", 60000L);
        return randomPwd;
    }


    /**
     * Resets the system user passwords when the flag in password/system-password.yml is set, then clears the flag.
     */
    public void initSystemPassword() {
        // The file lives under password/ in the directory FileUtils.getCurrentPath returns. A null
        // load result or a missing flag ends the method quietly.
        String filePath = FileUtils.getCurrentPath() + "/password/system-password.yml";
        Dict dict = YamlUtil.loadByPath(filePath);
        if (Objects.isNull(dict)) {
            return;
        }
        Object flag = dict.getObj("init_system_password");
        if (Objects.isNull(flag)) {
            return;
        }
        try {
            // The cast sits inside the try, so a non-Boolean flag is logged by the outer catch
            // instead of propagating.
            if (!((Boolean) flag)) {
                return;
            }
            //init system user password
            iUserService.initSystemPassword();
            // The same fixed id string is logged as both username and nickname.
            publishUserLog("00000000-0000-0000-0000-000000000000", "00000000-0000-0000-0000-000000000000", "init_system_password", LogConstants.SUCCESS, "init.system.password.success");

            // Round-trips through JSON to set the flag to false, then overwrites the file (append
            // false), so later calls skip the reset.
            JSONObject jsonObject = JSONUtil.parseObj(dict);
            jsonObject.set("init_system_password", false);
            dict = JSONUtil.toBean(jsonObject, Dict.class);
            FileWriter fileWriter = null;
            try {
                fileWriter = new FileWriter(filePath, false);
                YamlUtil.dump(dict, fileWriter);
            } catch (IOException e) {
                log.error(e.getMessage());
            } finally {
                // Runs even when the write fails; IoUtil.close ignores a null writer, covering a
                // constructor that threw.
                IoUtil.close(fileWriter);
            }
        } catch (Exception e) {
            log.error("system password init error.", e);
        }
    }

    private void publishUserLog(String username, String userNickName, String operName, Integer status, String message) {
        UserLogEvent logEvent = new UserLogEvent();
        logEvent.setUsername(username);
        logEvent.setUserNickName(userNickName);
        logEvent.setOperName(operName);
        logEvent.setStatus(status);
        logEvent.setMessage(message);
        // Attaches the current servlet request, then publishes the event through the Spring
        // application context for its listeners.
        logEvent.setRequest(ServletUtils.getRequest());
        SpringUtil.getApplicationContext().publishEvent(logEvent);
    }

    // random lowercase letters and digits drawn from a SecureRandom
    private static String randomString(int length) {
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // Each position draws uniformly from the 36 characters; length 3 might give "x7k".
            builder.append(RANDOM_CHARS.charAt(SECURE_RANDOM.nextInt(RANDOM_CHARS.length())));
        }
        return builder.toString();
    }


}
