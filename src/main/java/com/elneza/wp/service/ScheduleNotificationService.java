package com.elneza.wp.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.elneza.wp.bean.dto.schedule.ScheduleNotificationDto;
import com.elneza.wp.bean.entity.ScheduleNotificationDao;
import com.elneza.wp.mybatis.core.page.PageQuery;
import com.elneza.wp.mybatis.core.page.TableDataInfo;

/**
 * <p>
 * 通知规则 服务类
 * </p>
 *
 */
public interface ScheduleNotificationService extends IService<ScheduleNotificationDao> {
        /**
         * 分页查询通知规则
         * @param queryDto
         * @param pageQuery
         * @return
         */
        TableDataInfo<ScheduleNotificationDao> queryPageList(ScheduleNotificationDto queryDto, PageQuery pageQuery);
}
