/*
 * Builds the default group sequence Hibernate Validator uses for a ScheduleBatteryTestDao, adding
 * groups chosen by the bean's period type and test action. Groups are checked in list order and
 * later ones are skipped once one fails, so period and duration rules run only after the base
 * constraints pass.
 */
package com.elneza.wp.bean.validation.group.sequence;

import cn.hutool.core.util.ObjectUtil;

import com.elneza.wp.bean.entity.ScheduleBatteryTestDao;
import com.elneza.wp.common.core.constant.PeriodType;
import com.elneza.wp.common.core.constant.ups.TestAction;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.validator.spi.group.DefaultGroupSequenceProvider;

public class ScheduleBatteryTestValidateProvider implements DefaultGroupSequenceProvider<ScheduleBatteryTestDao> {
    @Override
    public List<Class<?>> getValidationGroups(ScheduleBatteryTestDao scheduleBatteryTestDao) {
        List<Class<?>> defaultGroupSequence = new ArrayList<>();
        // The bean class stands in for the Default group and must appear in the returned list.
        defaultGroupSequence.add(ScheduleBatteryTestDao.class);
        // A null bean gets only the class group.
        if (ObjectUtil.isEmpty(scheduleBatteryTestDao))
            return defaultGroupSequence;

        if (ObjectUtil.isNotEmpty(scheduleBatteryTestDao.getPeriodType())) {
            int periodType = scheduleBatteryTestDao.getPeriodType();
            // A period id anywhere from Monthly's id to SixMonth's id, inclusive, maps to the
            // monthly group; other ids add no period group.
            if(periodType==PeriodType.Once.getId())
                defaultGroupSequence.add(ScheduleBatteryTestDao.OnceTestGroup.class);
            else if (periodType==PeriodType.Weekly.getId())
                defaultGroupSequence.add(ScheduleBatteryTestDao.WeekTestGroup.class);
            else if (periodType>=PeriodType.Monthly.getId() && periodType<=PeriodType.SixMonth.getId())
                defaultGroupSequence.add(ScheduleBatteryTestDao.MonthTestGroup.class);
        }
        // The duration group is added only for the fixed-time test action, after any period group.
        if(ObjectUtil.isNotEmpty(scheduleBatteryTestDao.getTestAction())&&
                scheduleBatteryTestDao.getTestAction()==TestAction.TestSpecificTime.getId()
        ){
            defaultGroupSequence.add(ScheduleBatteryTestDao.TestDurationGroup.class);
        }

        return defaultGroupSequence;
    }
}
