/*
 * MyBatis mapper for remote devices. Paging, selectById, deleteById and updateById are marked with
 * @DataPermission on area_id, and the two write methods are marked at ADMIN level.
 * getAssetRemoteDeviceList looks rows up by power source.
 */
package com.elneza.wp.mapper;

import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.elneza.wp.bean.entity.AssetRemoteDeviceDao;
import com.elneza.wp.common.core.enums.permission.AreaPermissionLevel;
import com.elneza.wp.mybatis.annotation.DataColumn;
import com.elneza.wp.mybatis.annotation.DataPermission;
import com.elneza.wp.mybatis.core.mapper.CrudMapper;

import java.io.Serializable;
import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * The interface Asset remote device mapper.
 */
@Mapper
public interface AssetRemoteDeviceMapper extends CrudMapper<AssetRemoteDeviceDao, AssetRemoteDeviceDao> {

    /**
     * 根据条件分页查询
     *
     * @param pages 分页参数
     * @param wrapper 查询条件
     * @return Page<AssetRemoteDeviceDao>
     */
    @DataPermission(@DataColumn(key = "bizId", value = "area_id"))
    Page<AssetRemoteDeviceDao> selectPageList(@Param("page") Page<AssetRemoteDeviceDao> pages,
                                              @Param("ew") Wrapper<AssetRemoteDeviceDao> wrapper);

    @DataPermission(@DataColumn(key = "bizId", value = "area_id"))
    @Override
    AssetRemoteDeviceDao selectById(Serializable smartCircuitBreakerId);

    /**
     * The entity-taking deleteById overload is the one marked here, at ADMIN level.
     */
    @DataPermission(@DataColumn(key = "bizId", value = "area_id", level = AreaPermissionLevel.ADMIN))
    @Override
    int deleteById(AssetRemoteDeviceDao entity);

    @DataPermission(@DataColumn(key = "bizId", value = "area_id", level = AreaPermissionLevel.ADMIN))
    @Override
    int updateById(@Param("et") AssetRemoteDeviceDao remoteDevice);

    /**
     * Returns every remote device whose power_source_id is in the list, so ids [A, B] match
     * devices powered by A or by B. It calls the inherited selectList, which this interface does
     * not mark for permission.
     */
    default List<AssetRemoteDeviceDao> getAssetRemoteDeviceList(List<String> powerSourceIds) {
        LambdaQueryWrapper<AssetRemoteDeviceDao> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.in(AssetRemoteDeviceDao::getPowerSourceId, powerSourceIds);
        return selectList(queryWrapper);
    }
}
