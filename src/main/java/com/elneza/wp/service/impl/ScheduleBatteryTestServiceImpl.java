/*
 * Queries scheduled battery-test records, whose device_ids column is an array that is filtered
 * with the SQL function ARRAY_CONTAINS. searchBatteryTests pages results filtered by one device
 * and by area. When sub-areas are requested, the area filter widens to the IDs that AreaService
 * returns. findByDeviceIds returns the records that contain any of the given devices.
 */
package com.elneza.wp.service.impl;

import cn.hutool.core.util.ObjectUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.elneza.wp.bean.dto.schedule.QueryScheduleBatteryTestDto;
import com.elneza.wp.bean.entity.ScheduleBatteryTestDao;
import com.elneza.wp.mapper.ScheduleBatteryTestMapper;
import com.elneza.wp.mybatis.core.page.PageQuery;
import com.elneza.wp.mybatis.core.page.TableDataInfo;
import com.elneza.wp.service.ScheduleBatteryTestService;
import com.elneza.wp.service.AreaService;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import lombok.AllArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
@AllArgsConstructor
public class ScheduleBatteryTestServiceImpl extends ServiceImpl<ScheduleBatteryTestMapper, ScheduleBatteryTestDao>
        implements ScheduleBatteryTestService {

    /**
     * Injected through the constructor that Lombok generates; used only to expand an area into its
     * sub-area IDs.
     */
    private final AreaService iAreaService;

    @Override
    public TableDataInfo<ScheduleBatteryTestDao> searchBatteryTests(QueryScheduleBatteryTestDto dto,
            PageQuery pageQuery) {
        LambdaQueryWrapper<ScheduleBatteryTestDao> queryWrapper = this.buildQuery(dto);
        Page<ScheduleBatteryTestDao> page = baseMapper.selectPage(pageQuery.build(), queryWrapper);
        return TableDataInfo.build(page);
    }

    @Override
    public List<ScheduleBatteryTestDao> findByDeviceIds(List<String> deviceIds) {
        // An empty or null list returns at once, without a query.
        if (CollectionUtils.isEmpty(deviceIds)) {
            return Collections.emptyList();
        }
        LambdaQueryWrapper<ScheduleBatteryTestDao> queryWrapper = Wrappers.lambdaQuery();
        // The first device starts the condition and later ones are ORed in, so ["d1","d2"] gives
        // ARRAY_CONTAINS(device_ids,'d1') OR (ARRAY_CONTAINS(device_ids,'d2')), with the values
        // bound as parameters.
        for (int i = 0; i < deviceIds.size(); i++) {
            String deviceId = deviceIds.get(i);
            if (i == 0) {
                queryWrapper.apply("ARRAY_CONTAINS(device_ids, {0})", deviceId);
            } else {
                queryWrapper.or(wrapper -> wrapper.apply("ARRAY_CONTAINS(device_ids, {0})", deviceId));
            }
        }
        return this.list(queryWrapper);
    }

    private LambdaQueryWrapper<ScheduleBatteryTestDao> buildQuery(QueryScheduleBatteryTestDto dto) {
        LambdaQueryWrapper<ScheduleBatteryTestDao> queryWrapper = Wrappers.lambdaQuery();
        // The {0} placeholder binds the device ID as a parameter, and the filter is skipped when
        // no device is given.
        queryWrapper.apply(ObjectUtil.isNotEmpty(dto.getDeviceId()), "ARRAY_CONTAINS(device_ids, {0})", dto.getDeviceId());

        if (StringUtils.isNotBlank(dto.getAreaId())) {
            // A null includeSubArea is treated as false, which gives an exact area match.
            if (Objects.nonNull(dto.getIncludeSubArea()) && dto.getIncludeSubArea()) {
                List<String> areaIds = iAreaService.listSubAreaIds(dto.getAreaId());
                // If the sub-area lookup returns nothing, no area condition is added at all, so
                // results are not limited by area.
                queryWrapper.in(ObjectUtil.isNotEmpty(areaIds), ScheduleBatteryTestDao::getAreaId, areaIds);
            } else {
                queryWrapper.eq(ScheduleBatteryTestDao::getAreaId, dto.getAreaId());
            }
        }
        return queryWrapper;
    }
}
