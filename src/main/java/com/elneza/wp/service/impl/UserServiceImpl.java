/*
 * Handles user accounts on a MyBatis-Plus user table: lookups, uniqueness checks, paged queries
 * and account limits. Detailed lookups join each user with its user group and the group's area
 * permissions. The lock duration, idle logout time, password validity and retry limit are read
 * from an AccountSetting in the database. Each falls back to an injected property when the setting
 * or its field is null. Failed password attempts are counted in a cache keyed by username, and
 * that entry expires after the same lock duration.
 */
package com.elneza.wp.service.impl;

import cn.hutool.core.util.ObjectUtil;
import cn.hutool.extra.spring.SpringUtil;

import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.elneza.wp.bean.dto.user.UserDto;
import com.elneza.wp.bean.entity.UserDao;
import com.elneza.wp.bean.entity.UserGroupDao;
import com.elneza.wp.bean.po.sysconfig.AccountSetting;
import com.elneza.wp.bean.vo.area.AreaPermissionVo;
import com.elneza.wp.common.api.auth.TokenApi;
import com.elneza.wp.common.api.model.LoginUser;
import com.elneza.wp.common.api.security.context.LoginUserHolder;
import com.elneza.wp.common.api.config.SysConfigApi;
import com.elneza.wp.common.core.exception.CustomException;
import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.common.core.utils.CacheUtils;
import com.elneza.wp.common.core.utils.CollectionUtils;
import com.elneza.wp.common.core.utils.StreamUtils;
import com.elneza.wp.config.InitConfig;
import com.elneza.wp.mapper.AreaPermissionMapper;
import com.elneza.wp.mapper.UserGroupMapper;
import com.elneza.wp.mapper.UserMapper;
import com.elneza.wp.mybatis.core.page.PageQuery;
import com.elneza.wp.mybatis.core.page.TableDataInfo;
import com.elneza.wp.service.UserService;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * 用户 业务层处理
 *
 */
@RequiredArgsConstructor
@Service
public class UserServiceImpl extends ServiceImpl<UserMapper, UserDao> implements UserService {

    /**
     * Constructor-injected mapper used by this class's own queries; getById and update come from
     * the inherited ServiceImpl.
     */
    private final UserMapper baseMapper;
    private final UserGroupMapper userGroupMapper;
    private final AreaPermissionMapper areaPermissionMapper;
    private final SysConfigApi sysConfigApi;

    /**
     * Fallback password validity in days, used by getPasswordExpiredTime only when the database
     * setting or its field is null.
     */
    @Value("${user.password.validDay}")
    private Integer pwdValidDay;

    /**
     * Fallback lock duration in minutes, used when AccountSetting has no userLockMinutes.
     */
    @Value("${user.password.userLockMinus}")
    private Long userLockMinus;

    private final InitConfig initConfig;

    /**
     * Fallback idle logout minutes, returned by getNoActionLogoutMinutes when the database gives
     * none.
     */
    @Value("${token.noActionLogoutMinutes}")
    private long noActionLogoutMinutes;

    /**
     * Fallback retry limit, returned by getMaxRetryCount when the database gives none.
     */
    @Value("${user.password.maxRetryCount}")
    private int configMaxRetryCount;


    /**
     * Takes the database minutes when present, otherwise the property, and multiplies by 60; for
     * example, 30 minutes gives 1800 seconds.
     */
    public Long getUserLockSeconds() {
        AccountSetting accountSetting = sysConfigApi.getConfigFromDb(AccountSetting.class);
        if(Objects.nonNull(accountSetting) && Objects.nonNull(accountSetting.getUserLockMinutes())){
            return accountSetting.getUserLockMinutes() * 60L;
        }
        return userLockMinus * 60L;
    }

    @Override
    public Long getUserLockMinutes(){
        // Divides the seconds back by 60. The seconds are always a whole number of minutes times
        // 60, so this returns the source minutes unchanged.
        return getUserLockSeconds() / 60;
    }

    /**
     * 通过用户名查询用户
     *
     * @param username 用户名
     * @return 用户对象信息
     */
    @Override
    public UserDao getUserByUsername(String username) {
        // The username is matched exactly. If several rows match, only the first returned is used
        // and the rest are ignored.
        LambdaQueryWrapper<UserDao> queryWrapper = new LambdaQueryWrapper<UserDao>().eq(UserDao::getUsername, username);
        List<UserDao> userDaoList = baseMapper.selectList(queryWrapper);
        if (CollectionUtils.isEmpty(userDaoList)) {
            return null;
        }

        UserDao userDao = userDaoList.getFirst();
        // The group is set even when selectById finds none, which leaves the user's group null.
        UserGroupDao userGroupDao = userGroupMapper.selectById(userDao.getUserGroupId());
        userDao.setUserGroupDao(userGroupDao);
        return userDao;
    }

    @Override
    public UserDao getUserInfo(String userId) {
        UserDao userDao = getById(userId);
        if (Objects.isNull(userDao)) {
            return null;
        }

        // 查询用户组的区域权限
        List<AreaPermissionVo> permissionVos = areaPermissionMapper.selectAreaPermissionListByUserGroupId(userDao.getUserGroupId());
        userDao.setPermissions(permissionVos);

        // 密码过期日期
        if (Objects.nonNull(userDao.getPasswordUpdatedTime())) {
            // A user whose password update time is null gets no expiry date.
            // getPasswordExpiredTime needs a non-null update time, which is why this check comes
            // first.
            userDao.setPasswordExpiredTime(getPasswordExpiredTime(userDao));
        }

        // The group name is copied only when the group exists, so a dangling group id leaves both
        // group fields unset.
        UserGroupDao userGroupDao = userGroupMapper.selectById(userDao.getUserGroupId());
        if(Objects.nonNull(userGroupDao)){
            userDao.setUserGroupDao(userGroupDao);
            userDao.setUserGroupName(userGroupDao.getName());
        }

        try{
            // Reading the login user can throw outside a logged-in context; the catch lets the
            // user still be returned, with the token expiry key and idle logout minutes left
            // unset.
            userDao.setTokenExpireTimekey(LoginUserHolder.getLoginUser().getExpireTimekey());
            userDao.setNoActionLogoutMinutes(getNoActionLogoutMinutes());
        }catch (Exception exception){
            // 无登录用户时忽略
        }
        return userDao;
    }

    /**
     * Returns the database idle-logout minutes when present, otherwise the injected property.
     */
    public Long getNoActionLogoutMinutes(){
        AccountSetting accountSetting = sysConfigApi.getConfigFromDb(AccountSetting.class);
        if(Objects.nonNull(accountSetting) && Objects.nonNull(accountSetting.getNoActionLogoutMinutes())){
            return accountSetting.getNoActionLogoutMinutes();
        }
        return noActionLogoutMinutes;
    }

    @Override
    public LocalDateTime getPasswordExpiredTime(UserDao user){
        // There are three outcomes. A non-null, non-zero database value adds that many days to the
        // password update time. A database value of 0 leaves the result null. A null setting or
        // field adds pwdValidDay days, with no zero check on that path. For example, an update on
        // the 1st with 90 days gives an expiry 90 days later.
        LocalDateTime expiredTime = null;
        AccountSetting accountSetting = sysConfigApi.getConfigFromDb(AccountSetting.class);
        if(Objects.nonNull(accountSetting) && Objects.nonNull(accountSetting.getPwdValidDay())){
            if(ObjectUtil.notEqual(accountSetting.getPwdValidDay(), 0)){
                expiredTime = user.getPasswordUpdatedTime().plusDays(accountSetting.getPwdValidDay());
            }
        }else{
            expiredTime = user.getPasswordUpdatedTime().plusDays(pwdValidDay);
        }
        return expiredTime;
    }

    @Override
    public void initSystemPassword() {
        // For the single row with the fixed id, sets the password to the encrypted admin name from
        // InitConfig and clears the update time. That cleared time makes getUserInfo skip the
        // expiry date for this row.
        UpdateWrapper<UserDao> updateWrapper = Wrappers.<UserDao>update();
        updateWrapper.lambda()
                .set(UserDao::getPassword, LoginUserHolder.encryptPassword(initConfig.getAdminName()))
                .set(UserDao::getPasswordUpdatedTime, null)
                .eq(UserDao::getId, "00000000-0000-0000-0000-000000000000");
        this.update(updateWrapper);
    }

    /**
     * 验证邮箱是否唯一
     *
     * @param email email: 邮箱账号
     * @return 结果
     */
    @Override
    public boolean isUniqueEmail(String email, String userId) {
        // An empty email is always unique and skips the query; a whitespace-only value is not
        // empty here, so it is still checked.
        if (org.apache.commons.lang3.StringUtils.isEmpty(email)) {
            return true;
        }
        boolean isUnique = true;
        // With a userId, as when editing, that user's own row is excluded, so keeping the same
        // email passes. Without one, any existing row with this email makes the result false.
        if (StringUtils.isNotBlank(userId)) {
            final var exist = baseMapper.exists(new LambdaQueryWrapper<UserDao>().eq(UserDao::getEmail, email).ne(true, UserDao::getId, userId));
            if (exist) {
                isUnique = false;
            }
        } else {
            final var exist = baseMapper.exists(new LambdaQueryWrapper<UserDao>().eq(UserDao::getEmail, email));
            if (exist) {
                isUnique = false;
            }
        }

        return isUnique;
    }

    /**
     * 验证手机号码是否唯一
     *
     * @param phone: 手机号码
     * @return 结果
     */
    @Override
    public boolean isUniquePhone(String phone, String userId) {
        // An empty phone is always unique; otherwise the same exclude-self rule as for email
        // applies.
        if (org.apache.commons.lang3.StringUtils.isEmpty(phone)) {
            return true;
        }
        boolean isUnique = true;
        if (StringUtils.isNotBlank(userId)) {
            final var exist = baseMapper.exists(new LambdaQueryWrapper<UserDao>().eq(UserDao::getPhone, phone).ne(true, UserDao::getId, userId));
            if (exist) {
                isUnique = false;
            }
        } else {
            final var exist = baseMapper.exists(new LambdaQueryWrapper<UserDao>().eq(UserDao::getPhone, phone));
            if (exist) {
                isUnique = false;
            }
        }

        return isUnique;
    }

    /**
     * 验证用户名称是否唯一
     *
     * @param username: 用户名称
     * @return 结果
     */
    @Override
    public boolean isUniqueUserName(String username, String userId) {
        // Unlike the email and phone checks there is no empty-value shortcut, so the name is
        // always queried, with the same exclude-self rule.
        boolean isUnique = true;
        if (StringUtils.isNotBlank(userId)) {
            final var exist = baseMapper.exists(new LambdaQueryWrapper<UserDao>().eq(UserDao::getUsername, username).ne(true, UserDao::getId, userId));
            if (exist) {
                isUnique = false;
            }
        } else {
            final var exist = baseMapper.exists(new LambdaQueryWrapper<UserDao>().eq(UserDao::getUsername, username));
            if (exist) {
                isUnique = false;
            }
        }

        return isUnique;
    }

    @Override
    public TableDataInfo<UserDao> queryPageList(UserDto userDto, PageQuery pageQuery) {
        // All groups are loaded once per page and matched in memory by id instead of one query per
        // user. A user whose group id matches none keeps null group fields.
        Page<UserDao> page = baseMapper.selectPage(pageQuery.build(), buildQueryWrapper(userDto));
        if(CollectionUtils.isNotEmpty(page.getRecords())){
            List<UserGroupDao> userGroupList = userGroupMapper.selectList();
            if(CollectionUtils.isNotEmpty(userGroupList)){
                for(UserDao userDao : page.getRecords()){
                    Optional<UserGroupDao> userGroupOp = StreamUtils.findFirst(userGroupList,o->Objects.equals(o.getId(),userDao.getUserGroupId()));
                    if(userGroupOp.isPresent()){
                        UserGroupDao userGroup = userGroupOp.get();
                        userDao.setUserGroupDao(userGroup);
                        userDao.setUserGroupName(userGroup.getName());
                    }
                }
            }
        }

        return TableDataInfo.build(page);
    }

    private Wrapper<UserDao> buildQueryWrapper(UserDto user) {
        LambdaQueryWrapper<UserDao> wrapper = new LambdaQueryWrapper<>();
        // Id, email and group id match exactly; username, nick name and phone use LIKE. A
        // condition is skipped when its value is null, or blank for the string fields.
        wrapper.eq(Objects.nonNull(user.getId()), UserDao::getId, user.getId());
        wrapper.like(StringUtils.isNotBlank(user.getUsername()), UserDao::getUsername, user.getUsername());
        wrapper.like(StringUtils.isNotBlank(user.getNickName()), UserDao::getNickName, user.getNickName());
        wrapper.eq(StringUtils.isNotBlank(user.getEmail()), UserDao::getEmail, user.getEmail());
        wrapper.eq(StringUtils.isNotBlank(user.getUserGroupId()), UserDao::getUserGroupId, user.getUserGroupId());
        wrapper.like(StringUtils.isNotBlank(user.getPhone()), UserDao::getPhone, user.getPhone());
        return wrapper;
    }

    @Override
    public void deleteUserByIds(List<String> userIds) {
        baseMapper.deleteByIds(userIds);
    }


    @Override
    public void checkUserAllowed(UserDao user) {
        // Throws USER_ADMIN only for a user that has an id and is a super admin; any other user,
        // including one without an id, returns normally.
        if (Objects.nonNull(user.getId()) && user.isSuperAdmin()) {
            throw new CustomException(ResultCode.USER_ADMIN);
        }
    }

    @Override
    public List<UserDao> getUserList(List<String> userGroupIds){
        // Returns null rather than an empty list for a null or empty input, so no query is run
        // with an empty IN list; callers must handle null.
        if(CollectionUtils.isEmpty(userGroupIds)){
            return null;
        }
        LambdaQueryWrapper<UserDao> userDaoLambdaQueryWrapper = new LambdaQueryWrapper<UserDao>();
        userDaoLambdaQueryWrapper.in(UserDao::getUserGroupId, userGroupIds);
        return baseMapper.selectList(userDaoLambdaQueryWrapper);
    }

    @Override
    public Integer getMaxRetryCount(){
        // Returns the database retry limit when present, otherwise the injected property.
        AccountSetting accountSetting = sysConfigApi.getConfigFromDb(AccountSetting.class);
        if(Objects.nonNull(accountSetting) && Objects.nonNull(accountSetting.getMaxRetryCount())){
            return accountSetting.getMaxRetryCount();
        }
        return this.configMaxRetryCount;
    }

    @Override
    public Integer getRetryCount(String username){
        // Returns null when no failed attempts are cached for this username or the entry has
        // expired.
        return CacheUtils.getCacheObject("pwd_err_cnt:" + username);
    }

    @Override
    public void setRetryCount(String username, Integer retryCount){
        // The expiry passed is the lock seconds times 1000; for example, 1800 seconds gives
        // 1,800,000.
        CacheUtils.setCacheObject("pwd_err_cnt:" + username, retryCount, getUserLockSeconds() * 1000);
    }

    @Override
    public void kickOutUser(UserDao user) {
        // The login list of a user is cached under the bare user id (see TokenService).
        List<LoginUser> loginUsers = CacheUtils.getCacheObject(user.getId());
        if (CollectionUtils.isNotEmpty(loginUsers)) {
            TokenApi tokenApi = SpringUtil.getBean(TokenApi.class);
            loginUsers.forEach(loginUser -> tokenApi.removeToken(loginUser.getTokenId()));
        }
        CacheUtils.deleteCacheObject(user.getId());
    }
}
