/*
 * Spring event published by the MQTT listener for the client setting info topic, carrying the
 * client id, the UTF-8 payload and the client IP.
 */
package com.elneza.wp.common.sps.message.event;

import java.io.Serializable;

import lombok.Data;

@Data
public class SpsInfoEvent implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * clientId
     */
    private String clientId;

    /**
     * payload
     */
    private String payload;

    /**
     * clientIp
     */
    private String clientIp;
}
