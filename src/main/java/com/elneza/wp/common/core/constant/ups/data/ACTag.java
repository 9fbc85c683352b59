/*
 * Attaches to each tag a data category, a value type and a display unit, set through the all-args
 * constructor and read through generated getters.
 */
package com.elneza.wp.common.core.constant.ups.data;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum ACTag {

    /**
     * Categories split the twelve constants as two control, four alarm, four realtime and two
     * configuration tags.
     */
    switchControl(DataCategory.control, DataType.INTEGER, DataUnit.NONE),

    clearFault(DataCategory.control, DataType.INTEGER, DataUnit.NONE),

    ScreenNotConnected(DataCategory.alarm, DataType.INTEGER, DataUnit.NONE),

    ForceShutdown(DataCategory.alarm, DataType.INTEGER, DataUnit.NONE),

    switchStatus(DataCategory.realtime, DataType.INTEGER, DataUnit.NONE),

    blowerStatus(DataCategory.realtime, DataType.INTEGER, DataUnit.NONE),

    WaterLeakageAlarm(DataCategory.alarm, DataType.INTEGER, DataUnit.NONE),

    HumidifierFault(DataCategory.alarm, DataType.INTEGER, DataUnit.NONE),

    operatingStatus(DataCategory.realtime, DataType.INTEGER, DataUnit.NONE),

    /**
     * The only constant here whose unit is something other than NONE.
     */
    returnAirTemperature(DataCategory.realtime, DataType.FLOAT, DataUnit.CELSIUS),

    setOperatingMode(DataCategory.configuration, DataType.INTEGER, DataUnit.NONE),

    setTemperature(DataCategory.configuration, DataType.FLOAT, DataUnit.NONE);

    private DataCategory category;
    private DataType dataType;
    private DataUnit dataUnit;
}
