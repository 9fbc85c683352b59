package com.elneza.wp.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.elneza.wp.bean.entity.UserGroupResourceDao;

import java.util.List;

/**
 * <p>
 * 用户组资源 服务类
 * </p>
 *
 */
public interface UserGroupResourceService extends IService<UserGroupResourceDao> {

    /**
     * 获取用户组资源列表
     * @param userGroupId
     * @return
     */
    List<UserGroupResourceDao> findByUserGroupId(String userGroupId);

    /**
     * 保存用户组资源
     * @param userGroupResourceList
     */
    void bindResources(List<UserGroupResourceDao> userGroupResourceList);


    /**
     * 删除用户组资源列表
     *
     * @param userGroupIds 需要删除的用户组ID
     * @return int 成功删除的数量
     */
    int deleteMappings(String[] userGroupIds);
}
