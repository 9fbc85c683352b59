package com.elneza.wp.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.elneza.wp.bean.dto.usergroup.UserGroupDto;
import com.elneza.wp.bean.entity.UserGroupDao;
import com.elneza.wp.bean.vo.usergroup.UserGroupVo;
import com.elneza.wp.mybatis.core.page.PageQuery;
import com.elneza.wp.mybatis.core.page.TableDataInfo;

/**
 * <p>
 * 用户组表 服务类
 * </p>
 *
 */
public interface UserGroupService extends IService<UserGroupDao> {

    /**
     * 分页查询用户组
     * @param userGroupDto
     * @param pageQuery
     * @return
     */

    TableDataInfo<UserGroupVo> pageUserGroups(UserGroupDto userGroupDto, PageQuery pageQuery);

    /**
     * 删除用户组信息
     * @param userGroupIds 需要删除的用户组ID
     * @return 结果
     */
    int deleteUserGroups(String[] userGroupIds);

    /**
     * 通过用户组Id查询该组下已绑定用户数量
     * @param userGroupId
     * @return
     */
    long countUsersInGroup(String userGroupId);


    /**
     * 检查用户组是否允许当前登录用户操作
     */
   void checkAdminGroup(UserGroupDao userGroup);

    /**
     * 校验用户是否有数据权限
     *
     * @param userGroupId 用户组id
     */
   void onDeleting(String userGroupId);

}
