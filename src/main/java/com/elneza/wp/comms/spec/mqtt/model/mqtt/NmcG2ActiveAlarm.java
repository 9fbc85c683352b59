package com.elneza.wp.comms.spec.mqtt.model.mqtt;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

/**
 * One member of the card's active alarm list: the alarm code and the device it is raised on.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class NmcG2ActiveAlarm {
    private String code;
    private AlarmDevice device;

    @Data
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class AlarmDevice {
        private String id;
    }
}
