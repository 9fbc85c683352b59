package com.elneza.wp.mapper;

import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.elneza.wp.bean.entity.AssetCompositeDeviceDao;
import com.elneza.wp.mybatis.annotation.DataColumn;
import com.elneza.wp.mybatis.annotation.DataPermission;
import com.elneza.wp.mybatis.core.mapper.CrudMapper;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 复合设备 Mapper 接口
 *
 */
@Mapper
public interface AssetCompositeDeviceMapper extends CrudMapper<AssetCompositeDeviceDao, AssetCompositeDeviceDao> {

    /**
     * 根据条件分页查询
     *
     * @param pages 分页参数
     * @param wrapper 查询条件
     * @return Page<AssetCompositeDeviceDao>
     */
    @DataPermission(@DataColumn(key = "bizId", value = "area_id"))
    Page<AssetCompositeDeviceDao> selectPageList(@Param("page") Page<AssetCompositeDeviceDao> pages,
                                                 @Param("ew") Wrapper<AssetCompositeDeviceDao> wrapper);
}
