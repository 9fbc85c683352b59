/*
 * MyBatis mapper for asset devices. Reads, pages and updates carry @DataPermission on area_id,
 * either at the default level or at ADMIN or CONTROL for the admin list, the control list and
 * updateById. The two raw @Select queries carry no such mark. getAssetDeviceListByComposite reuses
 * the annotated selectList.
 */
package com.elneza.wp.mapper;

import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.elneza.wp.bean.entity.AssetDeviceDao;
import com.elneza.wp.bean.vo.assetdevice.AssetDeviceVo;
import com.elneza.wp.common.core.enums.permission.AreaPermissionLevel;
import com.elneza.wp.mybatis.annotation.DataColumn;
import com.elneza.wp.mybatis.annotation.DataPermission;
import com.elneza.wp.mybatis.core.mapper.CrudMapper;

import java.io.Serializable;
import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

/**
 * The interface Asset device mapper.
 */
@Mapper
public interface AssetDeviceMapper extends CrudMapper<AssetDeviceDao, AssetDeviceVo> {

    @Select({"<script>",
            "SELECT ip from t_asset_device",
            "WHERE connect_type in (4,5,6)",
            "AND",
            "INET_ATON(ip) between INET_ATON(#{startIp}) and INET_ATON(#{endIp})",
            "</script>"})
    List<String> selectIpsByIpRange(String startIp, String endIp);

    /**
     * Each non-null com_port across all devices appears once, however many devices share it.
     */
    @Select("SELECT distinct com_port from t_asset_device WHERE com_port is not null")
    List<String> selectComPortsUsedByDevices();


    /**
     * 根据条件分页查询
     *
     * @param pages 分页参数
     * @param wrapper 查询条件
     * @return Page<AssetDeviceVo>
     */
    @DataPermission(@DataColumn(key = "bizId", value = "area_id"))
    Page<AssetDeviceVo> selectPageList(@Param("page") Page<AssetDeviceVo> pages, @Param("ew") Wrapper<AssetDeviceDao> wrapper);


    /**
     * 查询有查看权限的设备列表
     *
     * @param wrapper 查询条件
     * @return List<AssetDeviceDao>
     */
    @DataPermission(@DataColumn(key = "bizId", value = "area_id"))
    @Override
    List<AssetDeviceDao> selectList(@Param("ew") Wrapper<AssetDeviceDao> wrapper);

    /**
     * 查询有管理权限的设备列表
     *
     * @param wrapper 查询条件
     * @return List<AssetDeviceDao>
     */
    @DataPermission(@DataColumn(key = "bizId", value = "area_id", level = AreaPermissionLevel.ADMIN))
    List<AssetDeviceDao> selectListForAdmin(@Param("ew") Wrapper<AssetDeviceDao> wrapper);
    /**
     * 查询有控制权限的设备列表
     *
     * @param wrapper 查询条件
     * @return List<AssetDeviceDao>
     */
    @DataPermission(@DataColumn(key = "bizId", value = "area_id", level = AreaPermissionLevel.CONTROL))
    List<AssetDeviceDao> selectListForControl(@Param("ew") Wrapper<AssetDeviceDao> wrapper);

    /**
     * 根据id查询设备
     *
     * @param id 设备id
     * @return AssetDeviceDao
     */
    @DataPermission(@DataColumn(key = "bizId", value = "area_id"))
    @Override
    AssetDeviceDao selectById(Serializable id);

    /**
     * Marked at the ADMIN level, unlike the default-level selectById.
     */
    @DataPermission(@DataColumn(key = "bizId", value = "area_id", level = AreaPermissionLevel.ADMIN))
    @Override
    int updateById(@Param("et") AssetDeviceDao dao);

    default List<AssetDeviceDao> getAssetDeviceListByComposite(String compositeId) {
        LambdaQueryWrapper<AssetDeviceDao> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper
                .eq(AssetDeviceDao::getCompositeId, compositeId);
        return selectList(queryWrapper);
    }
}
