/*
 * Adds a display name to the default alarm threshold record, and defines its own equality and
 * hashing through shared helper utilities, so Lombok does not generate them.
 */
package com.elneza.wp.bean.vo.customAlarm;

import com.elneza.wp.bean.po.sysconfig.AlarmDefaultThreshold;
import com.elneza.wp.common.core.utils.BeanCopyUtil2;
import com.elneza.wp.common.core.utils.EqualsUtils;

import java.util.Objects;

import lombok.Data;

@Data
public class AlarmDefaultThresholdVo extends AlarmDefaultThreshold {

    private String displayName;

    @Override
    public boolean equals(final Object obj) {
        try {
            return EqualsUtils.equals(this, obj);
        } catch (Exception e) {
            // Any exception raised during the comparison is reported as not equal rather than
            // passed to the caller.
            return false;
        }
    }

    @Override
    public int hashCode() {
        return Objects.hash(BeanCopyUtil2.hashKey(this));
    }
}
