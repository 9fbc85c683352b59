/*
 * Mutable bean of three nullable fields; Lombok @Data generates accessors, equals, hashCode and
 * toString.
 */
package com.elneza.wp.common.mqtt.mica.configuration;

import lombok.Data;

@Data
public class MqttSetting {

    private Integer usingPort;

    private Long portUpdateTimekey;

    private Integer oldPort;
}
