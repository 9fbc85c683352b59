/*
 * Lombok data bean holding one default alarm threshold: four levels for a named field plus unit
 * and delta, with validation on the name and each level.
 */
package com.elneza.wp.bean.po.sysconfig;

import com.elneza.wp.common.core.validator.annotion.IntegerNotNegative;

import jakarta.validation.constraints.NotEmpty;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Description: AlarmDefaultThreshold
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class AlarmDefaultThreshold {

    /**
     * May be null: CustomAlarmManager then takes a UPS.
     */
    private Integer deviceType;

    @NotEmpty
    private String fieldName;

    @IntegerNotNegative("lowCritical")
    private Integer lowCritical;

    @IntegerNotNegative("lowWarning")
    private Integer lowWarning;

    @IntegerNotNegative("highWarning")
    private Integer highWarning;

    @IntegerNotNegative("highCritical")
    private Integer highCritical;

    /**
     * Unit and delta carry no constraint, so either may be null.
     */
    private String unit;

    private Integer delta;

}
