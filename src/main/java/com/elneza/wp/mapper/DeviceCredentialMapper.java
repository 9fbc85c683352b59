/*
 * MyBatis mapper for device credentials. Both custom queries take their conditions from the
 * wrapper bound as ew and are marked for permission on device_id.
 */
package com.elneza.wp.mapper;

import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.elneza.wp.bean.entity.DeviceCredentialDao;
import com.elneza.wp.bean.vo.credential.DeviceCredentialVo;
import com.elneza.wp.common.core.enums.permission.AreaPermissionLevel;
import com.elneza.wp.mybatis.annotation.DataColumn;
import com.elneza.wp.mybatis.annotation.DataPermission;
import com.elneza.wp.mybatis.core.mapper.CrudMapper;

import java.io.Serializable;
import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface DeviceCredentialMapper extends CrudMapper<DeviceCredentialDao, DeviceCredentialVo> {

    /**
     * Uses the default permission level, and results map to DeviceCredentialVo.
     */
    @DataPermission(@DataColumn(key = "bizId", value = "device_id"))
    List<DeviceCredentialVo> selectByDeviceId(@Param("ew") Wrapper<DeviceCredentialDao> wrapper);

    /**
     * Marked at ADMIN level, unlike selectByDeviceId, and returns entities rather than
     * DeviceCredentialVo.
     */
    @DataPermission(@DataColumn(key = "bizId", value = "device_id", level = AreaPermissionLevel.ADMIN))
    List<DeviceCredentialDao> selectListByDeviceIds(@Param("ew") Wrapper<DeviceCredentialDao> eq);
}
