package com.elneza.wp.comms.spec.hid.model;

import lombok.Data;

/**
 * Model used when extracting Data from an Alarm
 */

@Data
public class AlarmDataResult {

        /**
         * Lombok drops the "is" prefix, so the accessors are isValidData() and setValidData().
         */
        private boolean isValidData;
        private boolean isAlarmActive;

}
