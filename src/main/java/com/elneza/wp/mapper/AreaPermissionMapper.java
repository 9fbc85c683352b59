package com.elneza.wp.mapper;

import com.baomidou.mybatisplus.annotation.InterceptorIgnore;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.elneza.wp.bean.entity.AreaPermissionDao;
import com.elneza.wp.bean.vo.area.AreaPermissionVo;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;

/**
 * <p>
 * 区域的可视权限 Mapper 接口
 * </p>
 *
 */
@Mapper
public interface AreaPermissionMapper extends BaseMapper<AreaPermissionDao> {

    /**
     * 获取区域权限列表
     *
     * @param userGroupId 用户组id
     * @return AreaPermissionVo List
     */
    List<AreaPermissionVo> selectAreaPermissionListByUserGroupId(String userGroupId);

    /***
     * tips 此方法为获取区域数据权限内的 所有权限和所有区域，只为 为区域数据查询提供数据而创建，切勿用作其他编译实现数据权限
     * @param userGroupId 用户组id
     * @return AreaPermissionVo List
     */
    @InterceptorIgnore(dataPermission = "true")
    List<AreaPermissionVo> selectAreaPermissionListByUserGroupIdForDataPermission(String userGroupId);


}
