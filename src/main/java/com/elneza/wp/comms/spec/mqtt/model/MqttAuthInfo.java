/*
 * Lombok-generated data holder pairing a client id with its connect secret.
 */
package com.elneza.wp.comms.spec.mqtt.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class MqttAuthInfo {
    private String clientId;
    private String connectSecret;
}
