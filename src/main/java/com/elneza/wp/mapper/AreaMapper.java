/*
 * MyBatis mapper for AreaDao. Most of its queries carry @DataPermission on the area id column, at
 * the default level or, for selectByIdCanAdmin, at ADMIN. The two user-group lookups carry no such
 * mark. getAreaIdsByParentAreaId builds on the inherited selectList to return an area id plus, on
 * request, the ids of its direct children.
 */
package com.elneza.wp.mapper;

import cn.hutool.core.util.ObjectUtil;

import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.elneza.wp.bean.entity.AreaDao;
import com.elneza.wp.common.core.enums.permission.AreaPermissionLevel;
import com.elneza.wp.common.core.utils.CollectionUtils2;
import com.elneza.wp.common.core.utils.StringUtil;
import com.elneza.wp.mybatis.helper.DataSourceHelper;
import com.elneza.wp.mybatis.annotation.DataColumn;
import com.elneza.wp.mybatis.annotation.DataPermission;
import com.elneza.wp.mybatis.core.mapper.CrudMapper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface AreaMapper extends CrudMapper<AreaDao, AreaDao> {

    @DataPermission(@DataColumn(key = "bizId", value = "a.area_id"))
    List<AreaDao> selectAreaListByUserId(@Param("ew") Wrapper<AreaDao> areaDaoWrapper);


    @DataPermission(@DataColumn(key = "bizId", value = "area_id"))
    Page<AreaDao> selectPageAreaList(@Param("page") Page<AreaDao> page, @Param("ew") Wrapper<AreaDao> eq);

    @DataPermission(@DataColumn(key = "bizId", value = "area_id"))
    @Override
    AreaDao selectById(Serializable areaId);

    /**
     * Same lookup by id as selectById, but marked with the ADMIN permission level instead of the
     * default.
     */
    @DataPermission(@DataColumn(key = "bizId", value = "area_id", level = AreaPermissionLevel.ADMIN))
    AreaDao selectByIdCanAdmin(@Param("areaId") String areaId);

    List<String> selectAreaIdListByUserGroupId(@Param("userGroupId") String userGroupId);

    List<AreaDao> selectAreaListByUserGroupId(@Param("userGroupId") String userGroupId);

    /**
     * The collection is bound under the name coll, so the delete statement must refer to it by
     * that name.
     */
    @DataPermission(@DataColumn(key = "bizId", value = "area_id"))
    @Override
    int deleteByIds(@Param("coll") Collection<?> list);

    /**
     * 根据父区域id，获取其所有子区域id,只能获取下一级，透过父区域直接子区域
     *
     * @param areaId 区域id
     * @param includeSubLeval 是否包含子区域
     * @return 区域id列表
     */
    default List<String> getAreaIdsByParentAreaId(String areaId, Boolean includeSubLeval) {
        // A blank or null id gives an empty, mutable list rather than a list holding the input.
        if (StringUtil.isBlank(areaId)) {
            return new ArrayList<>();
        }
        List<String> allAreaIds = new ArrayList<>();
        // The requested id always comes first, whether or not sub-areas are asked for.
        allAreaIds.add(areaId);
        //其包含其下子区域
        if (ObjectUtil.isNotEmpty(includeSubLeval) && includeSubLeval) {
            // Starts empty, so a query that returns nothing leaves only the requested id. This
            // branch runs only when includeSubLeval is true; a null flag counts as false.
            List<AreaDao> subAreas = new ArrayList<>();
            if (CollectionUtils2.isNotEmpty(allAreaIds)) {
                LambdaQueryWrapper<AreaDao> lambdaQueryWrapper = new LambdaQueryWrapper<>();
                // 顶级区域不加条件，查询全部区域
                if (!allAreaIds.contains("00000000-0000-0000-0000-000000000000")) {
                    // Matches the area itself and its direct children only; the given id is
                    // not added again. For area A with children B and C the result is [A, B, C].
                    lambdaQueryWrapper.in(AreaDao::getAreaId, allAreaIds).
                            or().in(AreaDao::getParentId, allAreaIds);
                }
                subAreas = DataSourceHelper.execute(() -> this.selectList(lambdaQueryWrapper));
            }
            if (ObjectUtil.isNotEmpty(subAreas)) {
                for (AreaDao area : subAreas) {
                    // The query also returns the area itself, so this check keeps its id from
                    // being added twice. It also keeps each child id once, in query order.
                    if (!allAreaIds.contains(area.getAreaId())) {
                        allAreaIds.add(area.getAreaId());
                    }
                }
            }
        }
        return allAreaIds;
    }
}
