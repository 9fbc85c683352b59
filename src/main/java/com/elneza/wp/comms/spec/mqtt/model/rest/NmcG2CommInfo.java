package com.elneza.wp.comms.spec.mqtt.model.rest;

import lombok.Data;

/**
 * What a network card reports at /etn/v1/comm: its identity, its MQTT broker (host and port) and
 * the broker's server certificate.
 */
@Data
public class NmcG2CommInfo {

    private String name;

    private String uuid;

    private String serialNumber;

    private String type;

    private String serverCertificate;

    private String serverName;

    private int mqttPort;
}
