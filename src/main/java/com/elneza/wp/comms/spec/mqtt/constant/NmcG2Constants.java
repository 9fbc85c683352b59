/*
 * Shared constants for a network card reached over REST and MQTT: REST paths and port, MQTT
 * subscription topic filters, publish topic templates, sensor state values and event code strings.
 * Fields declared in an interface are implicitly public, static and final, so callers read them
 * directly or implement the interface.
 */
package com.elneza.wp.comms.spec.mqtt.constant;

public interface NmcG2Constants {
    String REGISTER_PATH = "/rest/1.0/device/spsregister";
    String DISCOVER_PATH = "https://%s:%d/etn/v1/comm";

    String UPLOAD_CERT_PATH = "/etn/v1/comm/certificates/mqtt/clients";
    int REST_PORT = 443;
    int ACTION_TIMEOUT = 3000;

    /**
     * In MQTT a trailing # is a multi-level wildcard, so this filter matches every topic below the
     * root.
     */
    String SUB_TOPIC_ALL = "/#";
    String SUB_TOPIC_MEASURES = "monitoringService/pdcData";

    /**
     * Each _M2 constant matches its unsuffixed partner except that the path segment is 1.0 instead
     * of 2.0, so callers must pick one family per card.
     */
    String SUB_TOPIC_OUTPUT1_MEASURES = "mbdetnrs/2.0/powerDistributions/1/outputs/1/phases/1/measures";
    String SUB_TOPIC_OUTPUT2_MEASURES = "mbdetnrs/2.0/powerDistributions/1/outputs/1/phases/2/measures";
    String SUB_TOPIC_OUTPUT3_MEASURES = "mbdetnrs/2.0/powerDistributions/1/outputs/1/phases/3/measures";
    String SUB_TOPIC_OUTPUT1_MEASURES_M2 = "mbdetnrs/1.0/powerDistributions/1/outputs/1/phases/1/measures";
    String SUB_TOPIC_OUTPUT2_MEASURES_M2 = "mbdetnrs/1.0/powerDistributions/1/outputs/1/phases/2/measures";
    String SUB_TOPIC_OUTPUT3_MEASURES_M2 = "mbdetnrs/1.0/powerDistributions/1/outputs/1/phases/3/measures";

    String SUB_TOPIC_TEMPERATURE = "mbdetnrs/2.0/powerDistributions/1/environment/measures";
    String SUB_TOPIC_TEMPERATURE_M2 = "mbdetnrs/1.0/powerDistributions/1/environment/measures";

    String SUB_TOPIC_BATTERY_STATUS = "mbdetnrs/2.0/powerDistributions/1/backupSystem/powerBank/status";
    String SUB_TOPIC_BATTERY_STATUS_M2 = "mbdetnrs/1.0/powerDistributions/1/backupSystem/powerBank/status";

    String SUB_TOPIC_STATUS = "mbdetnrs/2.0/powerDistributions/1/status";
    String SUB_TOPIC_STATUS_M2 = "mbdetnrs/1.0/powerDistributions/1/status";

    String SUB_TOPIC_ALARMS = "mbdetnrs/2.0/alarmService/activeAlarms";
    String SUB_TOPIC_ALARMS_M2 = "mbdetnrs/1.0/alarmService/activeAlarms";

    /**
     * The trailing # matches the devices topic below and any deeper sensor topic in a single
     * subscription.
     */
    String SUB_TOPIC_SENSOR = "mbdetnrs/2.0/sensors/#";
    String SUB_TOPIC_SENSOR_M2 = "mbdetnrs/1.0/sensors/#";

    String SUB_TOPIC_SENSOR_DEVICES = "mbdetnrs/2.0/sensors/devices";
    String SUB_TOPIC_SENSOR_DEVICES_M2 = "mbdetnrs/1.0/sensors/devices";

    String SUB_TOPIC_SUPPLIERS = "mbdetnrs/2.0/powerService/suppliers";

    String SUB_TOPIC_SUPPLIERS_M2 = "mbdetnrs/1.0/powerService/suppliers";

    /**
     * The + is a single-level wildcard, so one subscription covers the schedule topic of every
     * supplier id.
     */
    String SUB_TOPIC_SUPPLIERS_SCHEDULE_SHUTDOWN = "mbdetnrs/2.0/powerService/suppliers/+/schedule";
    String SUB_TOPIC_SUPPLIERS_SCHEDULE_SHUTDOWN_M2 = "mbdetnrs/1.0/powerService/suppliers/+/schedule";

    /**
     * The %s takes a client identifier through String.format before publishing.
     */
    String PUB_TOPIC_REGISTER_AGENT = "mbdetnrs/2.0/protectionService/clients/%s/identification";
    String PUB_TOPIC_REGISTER_AGENT_M2 = "mbdetnrs/1.0/protectionService/clients/%s/identification";
    String PUB_TOPIC_CONNECTION = "mbdetnrs/2.0/protectionService/clients/%s/communication";
    String PUB_TOPIC_CONNECTION_M2 = "mbdetnrs/1.0/protectionService/clients/%s/communication";

    /**
     * Sensor state values as plain ints; code comparing a reported state must use these exact
     * numbers.
     */
    int SENSOR_STATE_OK = 2;
    int SENSOR_STATE_LOST= 1;

    /**
     * Event codes are kept as strings, so they must be compared with equals rather than as
     * numbers; HIGH and CRITICAL_HIGH are declared in the reverse order of their codes.
     */
    String EMP_TEMPERATURE_CRITICAL_LOW = "1201";
    String EMP_TEMPERATURE_LOW = "1202";
    String EMP_TEMPERATURE_CRITICAL_HIGH = "1204";
    String EMP_TEMPERATURE_HIGH = "1203";
    String EMP_HUMIDITY_CRITICAL_LOW = "1211";
    String EMP_HUMIDITY_LOW = "1212";
    String EMP_HUMIDITY_CRITICAL_HIGH = "1214";
    String EMP_HUMIDITY_HIGH = "1213";
    String EMP_COMMUNICATION_LOST = "1200";
    String EMP_CONTACT_ACTIVE = "1221";
}
