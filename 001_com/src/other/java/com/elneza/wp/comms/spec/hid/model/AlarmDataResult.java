/*
 * Pairs a data-validity flag with an alarm-active flag; Lombok @Data generates the accessors.
 */
package com.elneza.wp.comms.spec.hid.model;

import lombok.Data;

@Data
public class AlarmDataResult {
    private boolean isValidData;
    private boolean isAlarmActive;   
}
