/*
 * Stores and queries battery discharge records on the "slave" data source, mostly driven by Spring
 * application events. A create event is copied into a new record and saved, and the saved record
 * is then announced in a created event. An update event saves or updates the record it carries. A
 * device-deletion event removes the records for the listed device ids in the background. Paged
 * queries filter only on the request fields that are filled in, newest start time first.
 */
package com.elneza.wp.service.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.extra.spring.SpringUtil;

import com.baomidou.dynamic.datasource.annotation.DS;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.elneza.wp.bean.dto.log.QueryBatteryDischargeListDto;
import com.elneza.wp.bean.entity.BatteryDischargeDao;
import com.elneza.wp.bean.event.device.BatteryDischargeCreateEvent;
import com.elneza.wp.bean.event.device.BatteryDischargeDaoCreatedEvent;
import com.elneza.wp.bean.event.device.BatteryDischargeUpdateEvent;
import com.elneza.wp.bean.event.device.DeviceDeletedEvent;
import com.elneza.wp.mapper.BatteryDischargeMapper;
import com.elneza.wp.mybatis.core.page.PageQuery;
import com.elneza.wp.mybatis.core.page.TableDataInfo;
import com.elneza.wp.service.BatteryDischargeService;

import org.apache.commons.lang3.StringUtils;
import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

@Service
@DS("slave")
public class BatteryDischargeServiceImpl extends ServiceImpl<BatteryDischargeMapper, BatteryDischargeDao>
    implements BatteryDischargeService {
    @Override
    public TableDataInfo<BatteryDischargeDao> queryPageList(final QueryBatteryDischargeListDto dto,
                                                            final PageQuery pageQuery) {
        LambdaQueryWrapper<BatteryDischargeDao> lqw = buildQueryWrapper(dto);
        // The page request comes from pageQuery, and the filtered page is wrapped into the table
        // response.
        Page<BatteryDischargeDao> result = baseMapper.selectVoPage(pageQuery.build(), lqw);
        return TableDataInfo.build(result);
    }


    @EventListener
    @Override
    public void addDischargeEvent(final BatteryDischargeCreateEvent createEvent) {
        BatteryDischargeDao dao = new BatteryDischargeDao();
        // Only properties whose names match are copied, so record fields with no counterpart on
        // the event keep their defaults.
        BeanUtil.copyProperties(createEvent, dao);
        // The created event goes out only after a successful save, so listeners receive the record
        // as persisted. Any exception they throw is swallowed and does not escape this listener.
        if (save(dao)) {
            try {
                SpringUtil.publishEvent(new BatteryDischargeDaoCreatedEvent(dao));
            } catch (Exception e) {
                //ignore
            }
        }
    }

    @EventListener
    @Override
    public void updateDischargeEvent(final BatteryDischargeUpdateEvent updateEvent) {
        BatteryDischargeDao dao = updateEvent.getBatteryDischargeDao();
        // MyBatis-Plus inserts when the key is unset or not found, and updates otherwise.
        saveOrUpdate(dao);
    }

    /**
     * Runs on another thread, so the publisher neither waits for the delete nor sees its failures.
     */
    @Async
    @EventListener
    public void onDeviceDeleted(final DeviceDeletedEvent deviceDeletedEvent) {
        LambdaQueryWrapper<BatteryDischargeDao> wrapper = Wrappers.lambdaQuery();
        wrapper.in(BatteryDischargeDao::getDeviceId, deviceDeletedEvent.getDeviceIds());
        baseMapper.delete(wrapper);
    }

    private LambdaQueryWrapper<BatteryDischargeDao> buildQueryWrapper(final QueryBatteryDischargeListDto dto) {
        LambdaQueryWrapper<BatteryDischargeDao> lqw = Wrappers.lambdaQuery();
        // If both the single id and the id list are given, the two conditions are ANDed.
        lqw.eq(StringUtils.isNotBlank(dto.getDeviceId()), BatteryDischargeDao::getDeviceId, dto.getDeviceId());
        lqw.in(ObjectUtil.isNotEmpty(dto.getDeviceIds()), BatteryDischargeDao::getDeviceId, dto.getDeviceIds());
        lqw.eq(ObjectUtil.isNotEmpty(dto.getDischargeReason()), BatteryDischargeDao::getDischargeReason, dto.getDischargeReason());
        lqw.ge(ObjectUtil.isNotEmpty(dto.getStartTime()), BatteryDischargeDao::getStartTime, dto.getStartTime());
        // Both bounds compare the start time, inclusively. With 08:00 and 10:00, a discharge that
        // started at 09:00 matches even if it ended later.
        lqw.le(ObjectUtil.isNotEmpty(dto.getEndTime()), BatteryDischargeDao::getStartTime, dto.getEndTime());
        lqw.orderByDesc(BatteryDischargeDao::getStartTime);
        return lqw;
    }

}
