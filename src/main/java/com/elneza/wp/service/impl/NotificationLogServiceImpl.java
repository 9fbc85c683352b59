/*
 * Stores and manages notification log rows on the "slave" data source. recordNotificationLog
 * listens for published NotificationLogDao events and inserts one only when the IsLogSetting
 * config turns notification logging on, shortening content and remarks first. The page and list
 * queries share buildWrapper for filtering and differ only in ordering. Three delete methods
 * remove rows by id, by age, or all at once.
 */
package com.elneza.wp.service.impl;

import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONUtil;

import com.baomidou.dynamic.datasource.annotation.DS;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.elneza.wp.bean.dto.log.NotificationLogDto;
import com.elneza.wp.bean.entity.NotificationLogDao;
import com.elneza.wp.bean.po.sysconfig.IsLogSetting;
import com.elneza.wp.common.core.utils.StrUtils;
import com.elneza.wp.mapper.NotificationLogMapper;
import com.elneza.wp.mybatis.core.page.PageQuery;
import com.elneza.wp.mybatis.core.page.TableDataInfo;
import com.elneza.wp.service.NotificationLogService;
import com.elneza.wp.service.SysConfigService;

import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

/**
 * 消息通知日志表Service业务层处理
 *
 */
@Slf4j
@Service
@DS("slave")
@RequiredArgsConstructor
public class NotificationLogServiceImpl implements NotificationLogService {

    private final NotificationLogMapper baseMapper;

    /**
     * Supplies the IsLogSetting config that recordNotificationLog checks for each event.
     */
    private final SysConfigService iSysConfigService;

    @Async
    @EventListener
    public void recordNotificationLog(NotificationLogDao notificationLogDao) {
        IsLogSetting isLogSetting = iSysConfigService.getConfig(IsLogSetting.class);
        if (Objects.isNull(isLogSetting)) {
            return;
        }
        if (Objects.isNull(isLogSetting.getIsNotificationLogged())) {
            return;
        }
        // Taken together, the three checks drop the log when the setting is missing, when its flag
        // is null and when its flag is false; only an explicit true goes on to the insert.
        if (!isLogSetting.getIsNotificationLogged()) {
            return;
        }
        //截取通知内容
        notificationLogDao.setNotificationContent(StrUtil.sub(JSONUtil.toJsonStr(notificationLogDao.getNotificationContent()), 0, 1999));
        //截取备注内容
        notificationLogDao.setRemarks(StrUtil.sub(JSONUtil.toJsonStr(notificationLogDao.getRemarks()),0,1999));

        // Before this insert, both fields were turned into JSON text and cut with StrUtil.sub to
        // indexes 0 through 1998, so at most 1999 characters are stored; a 2500-character content
        // keeps its first 1999.
        baseMapper.insert(notificationLogDao);
    }

    /**
     * 查询消息通知日志表
     *
     */
    @Override
    public TableDataInfo<NotificationLogDao> getNotificationLogPageList(NotificationLogDto notificationLogDto, PageQuery pageQuery) {
        LambdaQueryWrapper<NotificationLogDao> lqw = this.buildWrapper(notificationLogDto);
        // With no sort column given, the page defaults to create_time descending; the default is
        // written into the caller's PageQuery object and stays on it after the call.
        if (StrUtils.isBlank(pageQuery.getOrderByColumn())) {
            pageQuery.setOrderByColumn("create_time");
            pageQuery.setIsAsc(false);
        }
        Page<NotificationLogDao> page = baseMapper.selectPage(pageQuery.build(), lqw);
        return TableDataInfo.build(page);
    }

    /**
     * 查询消息通知日志表列表
     *
     */
    @Override
    public List<NotificationLogDao> getNotificationLogList(NotificationLogDto notificationLogDto) {
        LambdaQueryWrapper<NotificationLogDao> lqw = this.buildWrapper(notificationLogDto);
        lqw.orderByDesc(NotificationLogDao::getCreateTime);
        // id is a second descending key, so rows that share a create time still come back in a
        // fixed order.
        lqw.orderByDesc(NotificationLogDao::getId);
        return baseMapper.selectVoList(lqw);
    }

    private LambdaQueryWrapper<NotificationLogDao> buildWrapper(NotificationLogDto notificationLogDto) {
        LambdaQueryWrapper<NotificationLogDao> lqw = new LambdaQueryWrapper<>();
        lqw.like(StrUtils.isNotBlank(notificationLogDto.getNotificationType()), NotificationLogDao::getNotificationType, notificationLogDto.getNotificationType());
        lqw.like(StrUtils.isNotBlank(notificationLogDto.getToName()), NotificationLogDao::getToName, notificationLogDto.getToName());
        lqw.like(StrUtils.isNotBlank(notificationLogDto.getRemarks()), NotificationLogDao::getRemarks, notificationLogDto.getRemarks());
        lqw.eq(Objects.nonNull(notificationLogDto.getStatus()), NotificationLogDao::getStatus, notificationLogDto.getStatus());
        lqw.like(StrUtils.isNotBlank(notificationLogDto.getNotificationContent()), NotificationLogDao::getNotificationContent, notificationLogDto.getNotificationContent());
        // Start and end are inclusive bounds that apply independently, so giving only startTime
        // keeps every row from that moment on.
        lqw.ge(Objects.nonNull(notificationLogDto.getStartTime()), NotificationLogDao::getCreateTime, notificationLogDto.getStartTime());
        lqw.le(Objects.nonNull(notificationLogDto.getEndTime()), NotificationLogDao::getCreateTime, notificationLogDto.getEndTime());

        return lqw;
    }

    /**
     * 批量删除消息通知日志表
     *
     */
    @Override
    public int deletePageByIds(Long[] ids) {
        return baseMapper.deleteByIds(Arrays.asList(ids));
    }

    /**
     * 清空消息通知日志表
     */
    @Override
    public void cleanNotificationLog() {
        // A wrapper with no conditions deletes every row in the table.
        baseMapper.delete(new LambdaQueryWrapper<>());
    }

    @Override
    public int deleteByTime(LocalDateTime beforeTime) {
        LambdaQueryWrapper<NotificationLogDao> wrapper = Wrappers.lambdaQuery();
        // Removes rows created at or before beforeTime and returns how many were deleted.
        wrapper.le(NotificationLogDao::getCreateTime, beforeTime);
        return baseMapper.delete(wrapper);
    }

}
