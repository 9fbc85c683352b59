/*
 * Supplies Hibernate Validator's default group sequence for a ScheduleShutdownDao: the bean class
 * first, then at most one group chosen by period type, so period-specific rules run only if the
 * base constraints pass.
 */
package com.elneza.wp.bean.validation.group.sequence;

import cn.hutool.core.util.ObjectUtil;

import com.elneza.wp.bean.entity.ScheduleShutdownDao;
import com.elneza.wp.common.core.constant.PeriodType;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.validator.spi.group.DefaultGroupSequenceProvider;

public class ScheduleShutdownValidateProvider implements DefaultGroupSequenceProvider<ScheduleShutdownDao> {
    @Override
    public List<Class<?>> getValidationGroups(ScheduleShutdownDao scheduleShutdownDao) {
        List<Class<?>> defaultGroupSequence=new ArrayList<>();
        defaultGroupSequence.add(ScheduleShutdownDao.class);
        // A null bean gets only the class group.
        if (ObjectUtil.isEmpty(scheduleShutdownDao)) return defaultGroupSequence;

        if (ObjectUtil.isNotEmpty(scheduleShutdownDao.getPeriodType())) {
            int periodType = scheduleShutdownDao.getPeriodType();
            // Only Once, Daily and Weekly map to groups; any other period type, or a null one,
            // leaves just the class group.
            if(periodType==PeriodType.Once.getId())
                defaultGroupSequence.add(ScheduleShutdownDao.OnceGroup.class);
            else if (periodType==PeriodType.Daily.getId())
                defaultGroupSequence.add(ScheduleShutdownDao.DailyGroup.class);
            else if (periodType==PeriodType.Weekly.getId())
                defaultGroupSequence.add(ScheduleShutdownDao.WeeklyGroup.class);
        }

        return defaultGroupSequence;
    }
}
