/*
 * MyBatis mapper for AcHistoryDataDao that inherits CrudMapper's operations, with AcHistoryDataVo
 * as the second type argument.
 */
package com.elneza.wp.mapper;

import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.elneza.wp.bean.entity.AcHistoryDataDao;
import com.elneza.wp.bean.vo.history.AcHistoryDataVo;
import com.elneza.wp.mybatis.annotation.DataColumn;
import com.elneza.wp.mybatis.annotation.DataPermission;
import com.elneza.wp.mybatis.core.mapper.CrudMapper;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface AcHistoryDataMapper extends CrudMapper<AcHistoryDataDao, AcHistoryDataVo> {
    /**
     * Paged query returning AcHistoryDataVo. The page and the wrapper reach the statement under
     * the names page and ew, and the method is marked for permission on device_id.
     */
    @DataPermission(@DataColumn(key = "bizId", value = "device_id"))
    Page<AcHistoryDataVo> selectPageList(@Param("page") Page<AcHistoryDataVo> pages, @Param("ew") Wrapper<AcHistoryDataDao> wrapper);

}
