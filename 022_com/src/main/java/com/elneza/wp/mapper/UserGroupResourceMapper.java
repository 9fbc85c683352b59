package com.elneza.wp.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.elneza.wp.bean.entity.UserGroupResourceDao;

/**
 * 用户组权限关系(UserGroupResource)表数据库访问层
 */
public interface UserGroupResourceMapper extends BaseMapper<UserGroupResourceDao> {


}
