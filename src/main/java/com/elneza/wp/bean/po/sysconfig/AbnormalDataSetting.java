/*
 * Groups flags for logging changes in UPS mode, status, load, input or output voltage, temperature
 * and battery level. Each numeric reading also has an Integer threshold. All fields are wrapper
 * types, so any of them can be null.
 */
package com.elneza.wp.bean.po.sysconfig;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class AbnormalDataSetting {
    private Boolean logWhenModeChanged;
    private Boolean logWhenStatusChanged;
    private Boolean logWhenLoadPercentChanged;
    private Integer loadPercentThreshold;
    private Boolean logWhenInputVoltChanged;
    private Integer inputVoltThreshold;
    private Boolean logWhenOutputVoltChanged;
    private Integer outputVoltThreshold;
    private Boolean logWhenTemperatureChanged;
    private Integer temperatureThreshold;
    private Boolean logWhenBatteryLevelChanged;
    private Integer batteryLevelThreshold;
}
