/*
 * Supplies Hibernate Validator's default group sequence for a ScheduleNotificationDto, reusing the
 * battery-test entity class and its period groups. The period type read from the DTO picks at most
 * one extra group, and no test-duration group is ever added, so only period-specific rules follow
 * the first two groups.
 */
package com.elneza.wp.bean.validation.group.sequence;

import cn.hutool.core.util.ObjectUtil;

import com.elneza.wp.bean.dto.schedule.ScheduleNotificationDto;
import com.elneza.wp.bean.entity.ScheduleBatteryTestDao;
import com.elneza.wp.common.core.constant.PeriodType;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.validator.spi.group.DefaultGroupSequenceProvider;

public class ScheduleNotificationValidateProvider implements DefaultGroupSequenceProvider<ScheduleNotificationDto> {
    @Override
    public List<Class<?>> getValidationGroups(ScheduleNotificationDto scheduleNotificationDto) {
        // Groups run in list order, so the period-specific checks run only after the first groups
        // pass.
        List<Class<?>> defaultGroupSequence=new ArrayList<>();
        defaultGroupSequence.add(ScheduleNotificationDto.class);
        defaultGroupSequence.add(ScheduleBatteryTestDao.class);
        // A null DTO gets only the first groups.
        if (ObjectUtil.isEmpty(scheduleNotificationDto)) return defaultGroupSequence;

        // A null period type adds no period group, so only the first two groups apply.
        if (ObjectUtil.isNotEmpty(scheduleNotificationDto.getPeriodType())) {
            int periodType = scheduleNotificationDto.getPeriodType();
            // Once and Weekly match exact ids, while Monthly through SixMonth match an inclusive
            // id range; e.g. an id between those bounds gets MonthTestGroup.
            if(periodType==PeriodType.Once.getId())
                defaultGroupSequence.add(ScheduleBatteryTestDao.OnceTestGroup.class);
            else if (periodType==PeriodType.Weekly.getId())
                defaultGroupSequence.add(ScheduleBatteryTestDao.WeekTestGroup.class);
            else if (periodType>=PeriodType.Monthly.getId() && periodType<=PeriodType.SixMonth.getId())
                defaultGroupSequence.add(ScheduleBatteryTestDao.MonthTestGroup.class);
        }

        return defaultGroupSequence;
    }
}
