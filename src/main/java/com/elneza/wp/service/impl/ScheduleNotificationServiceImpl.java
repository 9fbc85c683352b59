/*
 * Returns one page of schedule notifications created by the logged-in user, optionally narrowed by
 * content text and by the SMS and email flags. queryPageList builds the filter from the DTO, runs
 * a paged select through the mapper, and wraps the page for the table response.
 */
package com.elneza.wp.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.elneza.wp.bean.dto.schedule.ScheduleNotificationDto;
import com.elneza.wp.bean.entity.ScheduleNotificationDao;
import com.elneza.wp.common.api.security.context.LoginUserHolder;
import com.elneza.wp.mapper.ScheduleNotificationMapper;
import com.elneza.wp.mybatis.core.page.PageQuery;
import com.elneza.wp.mybatis.core.page.TableDataInfo;
import com.elneza.wp.service.ScheduleNotificationService;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * <p>
 *  Server implementation of task notification
 * </p>
 *
 */
@Service
public class ScheduleNotificationServiceImpl extends ServiceImpl<ScheduleNotificationMapper, ScheduleNotificationDao> implements ScheduleNotificationService {

    @Override
    public TableDataInfo<ScheduleNotificationDao> queryPageList(final ScheduleNotificationDto dto, final PageQuery pageQuery) {
        final LambdaQueryWrapper<ScheduleNotificationDao> lqw = this.buildQueryWrapper(dto);
        // MyBatis-Plus selectPage fills the page with the matching records and its totals.
        final Page<ScheduleNotificationDao> result = baseMapper.selectPage(pageQuery.build(), lqw);
        return TableDataInfo.build(result);
    }

    private LambdaQueryWrapper<ScheduleNotificationDao> buildQueryWrapper(final ScheduleNotificationDto dto) {
        final LambdaQueryWrapper<ScheduleNotificationDao> lqw = Wrappers.lambdaQuery();
        // This creator filter is unconditional, so the result never includes another user's
        // notifications.
        lqw.eq(ScheduleNotificationDao::getCreateUser, LoginUserHolder.getUsername());
        // A blank or null content skips this clause; otherwise it matches anywhere in the text, so
        // "meet" finds "team meeting".
        lqw.like(StringUtils.isNotBlank(dto.getContent()), ScheduleNotificationDao::getContent, dto.getContent());
        // A null flag adds no clause, so rows with either value match.
        lqw.eq(Objects.nonNull(dto.getIsSms()),ScheduleNotificationDao::getIsSms,dto.getIsSms());
        lqw.eq(Objects.nonNull(dto.getIsEmail()),ScheduleNotificationDao::getIsEmail,dto.getIsEmail());
        return lqw;
    }

}
