package com.elneza.wp.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.elneza.wp.bean.entity.UserGroupResourceDao;
import org.apache.ibatis.annotations.Mapper;

/**
 * 用户组权限关系(UserGroupResource)表数据库访问层
 */
@Mapper
public interface UserGroupResourceMapper extends BaseMapper<UserGroupResourceDao> {


}
