/*
 * Stores and queries device alarm history rows, all routed to the "slave" datasource by the @DS
 * annotation. Two asynchronous Spring event listeners feed in new events: an active event is
 * inserted as a new row, and any other state closes the matching rows that are still active.
 * queryPageList builds optional filters and a default ordering, and the mapper returns one page of
 * view objects. The remaining methods bulk-delete rows by creation time and reset active states in
 * one update.
 */
package com.elneza.wp.service.impl;

import cn.hutool.core.util.ObjectUtil;

import com.baomidou.dynamic.datasource.annotation.DS;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.elneza.wp.bean.dto.history.QueryHistoryEventDto;
import com.elneza.wp.bean.entity.HistoryEventDao;
import com.elneza.wp.bean.event.device.DeviceHistoryEvents;
import com.elneza.wp.bean.vo.history.HistoryEventVo;
import com.elneza.wp.common.core.constant.ups.EventState;
import com.elneza.wp.common.core.utils.CollectionUtils;
import com.elneza.wp.common.core.utils.DateUtils;
import com.elneza.wp.common.core.utils.JsonUtils;
import com.elneza.wp.common.core.utils.StrUtils;
import com.elneza.wp.mapper.HistoryEventMapper;
import com.elneza.wp.mybatis.core.page.PageQuery;
import com.elneza.wp.mybatis.core.page.TableDataInfo;
import com.elneza.wp.service.HistoryEventService;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 告警历史 服务实现类
 * </p>
 *
 */
@Service
@Slf4j
@DS("slave")
public class HistoryEventServiceImpl extends ServiceImpl<HistoryEventMapper, HistoryEventDao> implements HistoryEventService {

    private final List<HistoryEventDao> pendingClears = new ArrayList<>();

    @Override
    public TableDataInfo<HistoryEventVo> queryPageList(QueryHistoryEventDto dto, PageQuery pageQuery) {
        // The wrapper holds only filters and the fallback ordering; page number and size come from
        // pageQuery.build().
        LambdaQueryWrapper<HistoryEventDao> lqw = buildQueryWrapper(dto, pageQuery);
        Page<HistoryEventVo> result = baseMapper.selectVoPage(pageQuery.build(), lqw);
        return TableDataInfo.build(result);
    }

    private LambdaQueryWrapper<HistoryEventDao> buildQueryWrapper(QueryHistoryEventDto dto, PageQuery pageQuery) {
        LambdaQueryWrapper<HistoryEventDao> lqw = Wrappers.lambdaQuery();

        // The device filter applies whenever the id list is non-null, while code, level and state
        // filters apply only when non-empty. So a dto with only eventLevel = [2] yields just
        // "event_level IN (2)".
        lqw.in(ObjectUtil.isNotNull(dto.getDeviceIds()), HistoryEventDao::getDeviceId, dto.getDeviceIds());
        lqw.in(ObjectUtil.isNotEmpty(dto.getEventCode()), HistoryEventDao::getEventCode, dto.getEventCode());
        lqw.in(ObjectUtil.isNotEmpty(dto.getEventLevel()), HistoryEventDao::getEventLevel, dto.getEventLevel());
        lqw.in(ObjectUtil.isNotEmpty(dto.getEventState()), HistoryEventDao::getEventState, dto.getEventState());

        // The time filter needs both bounds; with only one of them set, no time restriction is
        // applied at all.
        if (dto.getStartTime() != null && dto.getEndTime() != null) {
            // BETWEEN includes both ends, and the end bound first passes through
            // DateUtils.withMaxNano.
            lqw.between(HistoryEventDao::getCreateTime, dto.getStartTime(), DateUtils.withMaxNano(dto.getEndTime()));
        }

        // Rows are sorted by start time, newest first, only when the caller gave no order column.
        lqw.orderByDesc(StrUtils.isBlank(pageQuery.getOrderByColumn()), HistoryEventDao::getStartTime);

        return lqw;
    }

    /**
     * Runs on the async executor whenever a HistoryEventDao is published as an application event,
     * so the publisher does not wait for the database write.
     */
    @EventListener(HistoryEventDao.class)
    @Async
    @Override
    public synchronized void addHistoryEvent(HistoryEventDao historyEventDao) {
        // The event state must be non-null, because intValue() is called on it. An active event is
        // inserted, already closed when its clear came first, and every other state is treated as
        // the end of an earlier active event.
        if (historyEventDao.getEventState().intValue() == EventState.active.getValue().intValue()) {
            HistoryEventDao clear = takePendingClear(historyEventDao);
            if (clear != null) {
                historyEventDao.setEndTime(clear.getEndTime());
                historyEventDao.setEventState(clear.getEventState());
            }
            save(historyEventDao);
        } else {
            LambdaQueryWrapper<HistoryEventDao> lqw = Wrappers.lambdaQuery();
            lqw.eq(HistoryEventDao::getDeviceId, historyEventDao.getDeviceId());
            lqw.eq(HistoryEventDao::getEventId, historyEventDao.getEventId());
            lqw.eq(HistoryEventDao::getEventState, EventState.active.getValue());
            // The address narrows the match only when it is present. Without it, all active rows
            // for this device and event id are closed, whatever their address.
            lqw.eq(ObjectUtil.isNotEmpty(historyEventDao.getAddress()), HistoryEventDao::getAddress, historyEventDao.getAddress());
            List<HistoryEventDao> events = list(lqw);

            // More than one open row can match, and each gets the incoming end time and state. If
            // none match, the incoming event is kept until its active event arrives.
            if (CollectionUtils.isNotEmpty(events)) {
                for (HistoryEventDao event : events) {
                    log.info("clear event: {}", JsonUtils.objectToJsonString(event));
                    event.setEndTime(historyEventDao.getEndTime());
                    event.setEventState(historyEventDao.getEventState());
                    this.saveOrUpdate(event);
                }
            } else {
                // A newer clear of the same alarm replaces the one still waiting.
                takePendingClear(historyEventDao);
                pendingClears.add(historyEventDao);
            }
        }
    }

    private HistoryEventDao takePendingClear(HistoryEventDao active) {
        Iterator<HistoryEventDao> it = pendingClears.iterator();
        while (it.hasNext()) {
            HistoryEventDao clear = it.next();
            if (ObjectUtil.equal(clear.getDeviceId(), active.getDeviceId())
                    && ObjectUtil.equal(clear.getEventId(), active.getEventId())
                    && (ObjectUtil.isEmpty(clear.getAddress()) || ObjectUtil.equal(clear.getAddress(), active.getAddress()))) {
                it.remove();
                if (ObjectUtil.compare(clear.getEndTime(), active.getStartTime()) >= 0) {
                    return clear;
                }
            }
        }
        return null;
    }

    @EventListener
    @Async
    public void addHistoryEvents(DeviceHistoryEvents events) {
        if (events == null || CollectionUtils.isEmpty(events.getHistoryEventDaoList())) {
            return;
        }

        for (HistoryEventDao historyEventDao : events.getHistoryEventDaoList()) {
            // The call goes through this and not the Spring proxy, so each event runs in order on
            // the listener's own async thread.
            this.addHistoryEvent(historyEventDao);
        }
    }

    @Override
    public int deleteAllDevices(LocalDateTime beforeTime) {
        LambdaQueryWrapper<HistoryEventDao> wrapper = Wrappers.lambdaQuery();
        // Removes rows of every device created at or before beforeTime, and returns the number
        // deleted.
        wrapper.le(HistoryEventDao::getCreateTime, beforeTime);
        return baseMapper.delete(wrapper);
    }

    @Override
    public int deleteByDeviceIds(List<String> deviceIds, LocalDateTime beforeTime) {
        LambdaQueryWrapper<HistoryEventDao> wrapper = Wrappers.lambdaQuery();
        // Same as deleteAllDevices, but only for rows whose device id is in the given list.
        wrapper.in(HistoryEventDao::getDeviceId, deviceIds);
        wrapper.le(HistoryEventDao::getCreateTime, beforeTime);
        return baseMapper.delete(wrapper);
    }

    @Override
    public boolean clearAllActiveEvents() {
        UpdateWrapper<HistoryEventDao> wrapper = Wrappers.update();
        // move every event in state 1 to state 3
        wrapper.lambda()
                .set(HistoryEventDao::getEventState, EventState.inactive.getValue())
                .eq(HistoryEventDao::getEventState, EventState.active.getValue());
        // Returns whether the update reported changed rows.
        return update(wrapper);
    }
}
