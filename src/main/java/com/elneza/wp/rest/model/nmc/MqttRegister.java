/*
 * MQTT username, password and client id sent by mqttRegister; the all-args constructor takes them
 * in that order.
 */
package com.elneza.wp.rest.model.nmc;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class MqttRegister {
    private String mosquser;
    private String mosqpasswd;
    private String clientId;
}
