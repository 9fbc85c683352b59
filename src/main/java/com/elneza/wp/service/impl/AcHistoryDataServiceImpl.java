/*
 * Pages through AC history records and deletes old ones by creation time, either for all devices
 * or for a list of device ids. The paged query builds a MyBatis-Plus lambda wrapper from the
 * filter DTO and hands it with the page from PageQuery to the mapper's VO page select. The
 * @DS("slave") annotation routes every method here to the data source named "slave", deletes
 * included.
 */
package com.elneza.wp.service.impl;

import cn.hutool.core.util.ObjectUtil;

import com.baomidou.dynamic.datasource.annotation.DS;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.elneza.wp.bean.dto.history.QueryHistoryDataDto;
import com.elneza.wp.bean.entity.AcHistoryDataDao;
import com.elneza.wp.bean.vo.history.AcHistoryDataVo;
import com.elneza.wp.common.core.utils.DateUtils;
import com.elneza.wp.common.core.utils.StrUtils;
import com.elneza.wp.mapper.AcHistoryDataMapper;
import com.elneza.wp.mybatis.core.page.PageQuery;
import com.elneza.wp.mybatis.core.page.TableDataInfo;
import com.elneza.wp.service.AcHistoryDataService;

import java.time.LocalDateTime;
import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
@DS("slave")
public class AcHistoryDataServiceImpl extends ServiceImpl<AcHistoryDataMapper, AcHistoryDataDao> implements AcHistoryDataService {

    @Override
    public TableDataInfo<AcHistoryDataVo> queryPageList(QueryHistoryDataDto dto, PageQuery pageQuery) {
        // The wrapper holds only filters and the default sort; the page size and number come from
        // pageQuery.build().
        LambdaQueryWrapper<AcHistoryDataDao> lqw = buildQueryWrapper(dto, pageQuery);
        Page<AcHistoryDataVo> result = baseMapper.selectVoPage(pageQuery.build(), lqw);
        return TableDataInfo.build(result);
    }

    @Override
    public int deleteAllDevices(LocalDateTime beforeTime) {
        LambdaQueryWrapper<AcHistoryDataDao> wrapper = Wrappers.lambdaQuery();
        // le is inclusive, so a row whose create time equals beforeTime is deleted too.
        wrapper.le(AcHistoryDataDao::getCreateTime, beforeTime);

        return baseMapper.delete(wrapper);
    }

    @Override
    public int deleteByDeviceIds(List<String> deviceIds, LocalDateTime beforeTime) {
        LambdaQueryWrapper<AcHistoryDataDao> wrapper = Wrappers.lambdaQuery();
        // Both conditions are ANDed, so only rows of the listed devices that are also old enough
        // are removed.
        wrapper.in(AcHistoryDataDao::getDeviceId, deviceIds);
        wrapper.le(AcHistoryDataDao::getCreateTime, beforeTime);

        return baseMapper.delete(wrapper);
    }

    private LambdaQueryWrapper<AcHistoryDataDao> buildQueryWrapper(QueryHistoryDataDto dto, PageQuery pageQuery) {
        LambdaQueryWrapper<AcHistoryDataDao> lqw = Wrappers.lambdaQuery();
        // The IN filter is switched on when either the device id list or the area id is non-empty,
        // and it always uses the device id list.
        lqw.in((ObjectUtil.isNotEmpty(dto.getDeviceIds()) || ObjectUtil.isNotEmpty(dto.getAreaId())), AcHistoryDataDao::getDeviceId, dto.getDeviceIds());
        // The time range applies only when both ends are given; a single bound is ignored.
        if (dto.getStartTime() != null && dto.getEndTime() != null) {
            // The end time goes through DateUtils.withMaxNano before the inclusive BETWEEN is
            // built.
            lqw.between(AcHistoryDataDao::getCreateTime, dto.getStartTime(), DateUtils.withMaxNano(dto.getEndTime()));
        }
        // Newest-first by create time is added only when pageQuery names no order column.
        lqw.orderByDesc(StrUtils.isBlank(pageQuery.getOrderByColumn()), AcHistoryDataDao::getCreateTime);

        return lqw;
    }
}
