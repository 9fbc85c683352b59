/*
 * Finds schedule-shutdown records whose array column device_ids holds given device ids, using the
 * SQL ARRAY_CONTAINS function. listPage builds optional device and area filters and returns one
 * page of results. listByDeviceIds joins one ARRAY_CONTAINS condition per id with OR, so a row
 * matches if it holds any of the ids. When sub-areas are requested, AreaService expands the area
 * id into a list of ids.
 */
package com.elneza.wp.service.impl;

import cn.hutool.core.util.ObjectUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.elneza.wp.bean.dto.schedule.QueryScheduleShutdownDto;
import com.elneza.wp.bean.entity.ScheduleShutdownDao;
import com.elneza.wp.mapper.ScheduleShutdownMapper;
import com.elneza.wp.mybatis.core.page.PageQuery;
import com.elneza.wp.mybatis.core.page.TableDataInfo;
import com.elneza.wp.service.AreaService;
import com.elneza.wp.service.ScheduleShutdownService;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import lombok.RequiredArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
@RequiredArgsConstructor
public class ScheduleShutdownServiceImpl extends ServiceImpl<ScheduleShutdownMapper, ScheduleShutdownDao>
        implements ScheduleShutdownService {

    /**
     * Used only to expand an area into its sub-area ids when includeSubArea is true.
     */
    private final AreaService iAreaService;

    @Override
    public TableDataInfo<ScheduleShutdownDao> listPage(QueryScheduleShutdownDto e, PageQuery pageQuery) {
        LambdaQueryWrapper<ScheduleShutdownDao> lambdaQueryWrapper = buildQueryWrapper(e);
        return TableDataInfo.build(this.baseMapper.selectPage(pageQuery.build(), lambdaQueryWrapper));
    }

    @Override
    public List<ScheduleShutdownDao> listByDeviceIds(List<String> deviceIds) {
        // Returning early keeps an empty list from running a query with no conditions, which would
        // select every row.
        if (CollectionUtils.isEmpty(deviceIds)) {
            return Collections.emptyList();
        }
        LambdaQueryWrapper<ScheduleShutdownDao> wq = Wrappers.lambdaQuery();
        for (int i = 0; i < deviceIds.size(); i++) {
            String deviceId = deviceIds.get(i);
            // The first condition is applied directly and each later one is wrapped in or(). For
            // ids a, b and c the SQL is ARRAY_CONTAINS(device_ids, a) OR
            // (ARRAY_CONTAINS(device_ids, b)) OR (ARRAY_CONTAINS(device_ids, c)).
            if (i == 0) {
                wq.apply("ARRAY_CONTAINS(device_ids, {0})", deviceId);
                continue;
            }
            wq.or(w -> w.apply("ARRAY_CONTAINS(device_ids, {0})", deviceId));
        }
        return list(wq);
    }

    private LambdaQueryWrapper<ScheduleShutdownDao> buildQueryWrapper(QueryScheduleShutdownDto e) {
        LambdaQueryWrapper<ScheduleShutdownDao> wq = Wrappers.lambdaQuery();
        // The condition flag skips this filter when no device id is given. The {0} placeholder
        // binds the id as a parameter instead of pasting it into the SQL.
        wq.apply(ObjectUtil.isNotEmpty(e.getDeviceId()), "ARRAY_CONTAINS(device_ids, {0})", e.getDeviceId());
        if (StringUtils.isNotBlank(e.getAreaId())) {
            // A null includeSubArea counts as false and gives an exact match on the area.
            if (Objects.nonNull(e.getIncludeSubArea()) && e.getIncludeSubArea()) {
                List<String> areaIds = iAreaService.listSubAreaIds(e.getAreaId());
                // If the sub-area lookup returns an empty list, no area condition is added, so the
                // query is not limited by area at all.
                wq.in(ObjectUtil.isNotEmpty(areaIds), ScheduleShutdownDao::getAreaId, areaIds);
            } else {
                wq.eq(ScheduleShutdownDao::getAreaId, e.getAreaId());
            }
        }
        return wq;
    }

}
