package com.elneza.wp.bean.entity;

import lombok.Data;

import java.io.Serializable;
import java.time.LocalDateTime;

/**
 * 
 * Data Access Object to store config for mqtt connectivity of respective device
 * 
 */
@Data
public class MqttConnectInfoDao implements Serializable {

    /**
     * A fixed version id lets stored or transferred connection info survive compatible field
     * changes; changing it makes previously serialized instances fail with InvalidClassException.
     * Every field type, including LocalDateTime, is itself serializable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Cloud identifier of respective device
     */
    private String cid;

    /**
     * Connection key of device
     */
    private String connectKey;

    /**
     * Connection secret is a password to connect with connectKey
     */
    private String connectSecret;

    /**
     * Flag defines connecting status of device
     */
    private Boolean isConnecting;

    /**
     * User can define that whether connectivity is enabled or not
     */
    private Boolean isEnabled;

    /**
     * Last timestamp of the connection info
     */
    private LocalDateTime lastTimestamp;

    /**
     * Last application user id
     */
    private String lastUserId;

    /**
     * Data value entered by application user to define customised data in connection info
     */
    private String description;

}
