package com.elneza.wp.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.elneza.wp.bean.dto.user.UserDto;
import com.elneza.wp.bean.entity.UserDao;
import com.elneza.wp.mybatis.core.page.PageQuery;
import com.elneza.wp.mybatis.core.page.TableDataInfo;

import java.time.LocalDateTime;
import java.util.List;

/**
 * <p>
 * 用户表 服务类
 * </p>
 *
 */
public interface UserService extends IService<UserDao> {


    /**
     * 通过用户名查询用户
     *
     * @param username 用户名
     * @return 用户对象信息
     */
    UserDao getUserByUsername(String username);

    /**
     * 根据用户ID查询用户所属角色组
     *
     * @param userId 用户ID
     * @return 用户信息
     */
    UserDao getUserInfo(String userId);


    /**
     * 校验Email是否唯一
     *
     * @param email 用户
     * @return
     */
    boolean isUniqueEmail(String email, String exceptUserId);


    /**
     * 校验手机号码是否唯一
     *
     * @param phone 用户
     * @return
     */
    boolean isUniquePhone(String phone, String exceptUserId);



    /**
     * 校验用户名是否唯一
     *
     * @param userName 用户
     * @return 结果
     */
    boolean isUniqueUserName(String userName, String exceptUserId);



    /**
     * 查询用户列表
     *
     * @param user 用户对象信息
     * @return 用户信息集合信息
     */
    TableDataInfo<UserDao> queryPageList(UserDto user, PageQuery pageQuery);


    /**
     * 批量删除用户信息
     *
     * @param userIds 需要删除的用户ID
     */
    void deleteUserByIds(List<String> userIds);



    /**
     * 检查用户是否允许当前登录用户操作
     *
     * @param user 用户信息
     */
    void checkUserAllowed(UserDao user);

    /**
     * 通过ID查询用户列表
     *
     * @param userGroupIds 需要查询的ID
     * @return 查询到的用户
     */
    List<UserDao> getUserList(List<String> userGroupIds);


    /**
     * 计算密码过期日期
     * @param user
     * @return
     */
    LocalDateTime getPasswordExpiredTime(UserDao user);


    /**
     * 初始化系统密码
     */
    void initSystemPassword();


    /**
     * 获取登录最大错误次数
     * @return
     */
    Integer getMaxRetryCount();


    /**
     * 依据用户名获取登录错误次数
     * @param username
     * @return
     */
    public Integer getRetryCount(String username);

    /**
     * 获取登录超时时间
     * @return
     */
    public Long getUserLockMinutes();

    /**
     * 依据用户名,设置登录错误的次数
     * @param username
     * @param retryCount
     */
     void setRetryCount(String username, Integer retryCount);

    /**
     * Logs the user out of every session by removing all of the user's login tokens.
     */
    void kickOutUser(UserDao user);

}
