/*
 * Spring event published by the MQTT listener for setting change topics, carrying the client id
 * and payload text.
 */
package com.elneza.wp.common.sps.message.event;

import java.io.Serializable;

import lombok.Data;

@Data
public class SettingChangeEvent implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * clientId
     */
    private String clientId;

    /**
     * payload
     */
    private String payload;
}
