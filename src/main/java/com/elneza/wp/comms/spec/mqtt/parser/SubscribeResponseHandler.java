/*
 * Decodes an MQTT payload as UTF-8 JSON and routes it by topic to an NmcG2 parser; each parser
 * updates the shared DeviceData. Fixed topics, in both their 1.0 and 2.0 path forms, are matched
 * exactly by the switch. Per-sensor and per-supplier topics fall to the default branch, which
 * picks a parser from the topic's prefix and suffix. Exceptions from decoding or from any parser
 * are caught at the end, so a bad message only ends its own handling.
 */
package com.elneza.wp.comms.spec.mqtt.parser;

import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.common.core.utils.JsonUtils;
import com.elneza.wp.comms.polling.handler.DataHandler;
import com.fasterxml.jackson.databind.JsonNode;

import java.nio.charset.StandardCharsets;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.eclipse.paho.mqttv5.common.MqttMessage;

/**
 * Dispatches subscribed MQTT messages to the parser matching their topic.
 */
@Slf4j
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class SubscribeResponseHandler {

    public static void parseMqttMessage(String topic, MqttMessage mqttMessage, DeviceData deviceData){

        try {
            byte[] bytes = mqttMessage.getPayload();
            String content = new String(bytes, StandardCharsets.UTF_8);
            JsonNode data = JsonUtils.parseNode(content);

            switch (topic) {
                case "monitoringService/pdcData":
                    log.debug(deviceData.getAssetDeviceDao().getAlias() + " : " + topic + " : "  +content);
                    NmcG2MeasuresParser.parse(data, deviceData);
                    // Only the pdcData topic marks a completed polling round, and it does so after
                    // the measures from the same message have been parsed.
                    DataHandler.onOnePollingCompleted(deviceData);
                    break;

                case "mbdetnrs/2.0/powerDistributions/1/outputs/1/phases/1/measures":
                case "mbdetnrs/2.0/powerDistributions/1/outputs/1/phases/2/measures":
                case "mbdetnrs/2.0/powerDistributions/1/outputs/1/phases/3/measures":
                case "mbdetnrs/1.0/powerDistributions/1/outputs/1/phases/1/measures":
                case "mbdetnrs/1.0/powerDistributions/1/outputs/1/phases/2/measures":
                case "mbdetnrs/1.0/powerDistributions/1/outputs/1/phases/3/measures":
                    log.debug(deviceData.getAssetDeviceDao().getAlias() + " : " + topic + " : "  + content);
                    NmcG2OutputPhaseMeasuresParser.parse(topic, data, deviceData);
                    break;

                case "mbdetnrs/2.0/alarmService/activeAlarms":
                case "mbdetnrs/1.0/alarmService/activeAlarms":
                    NmcG2AlarmParser.parse(data, deviceData);
                    break;

                case "mbdetnrs/2.0/powerDistributions/1/status":
                case "mbdetnrs/1.0/powerDistributions/1/status":
                    log.debug(deviceData.getAssetDeviceDao().getAlias() + " receive SUB_TOPIC_STATUS:" + content);
                    NmcG2StatusParser.parse(data, deviceData);

                    break;

                case "mbdetnrs/2.0/powerDistributions/1/environment/measures":
                case "mbdetnrs/1.0/powerDistributions/1/environment/measures":
                    NmcG2UpsTemperatureParser.parse(data, deviceData);
                    break;

                case "mbdetnrs/2.0/powerDistributions/1/backupSystem/powerBank/status":
                case "mbdetnrs/1.0/powerDistributions/1/backupSystem/powerBank/status":
                    NmcG2BatStatusParser.parse(data, deviceData);

                    break;

                case "mbdetnrs/2.0/sensors/devices":
                case "mbdetnrs/1.0/sensors/devices":
                    NmcG2SensorDevicesParser.parse(data, deviceData);

                    break;

                case "mbdetnrs/2.0/powerService/suppliers":
                case "mbdetnrs/1.0/powerService/suppliers":
                    NmcG2SuppliersParser.parse(data, deviceData);

                    break;

                default:
                    // For sensor topics, the version prefix is removed and the rest is split on
                    // "/". So "mbdetnrs/2.0/sensors/devices/abc/channels/temperatures/1/measures"
                    // gives ["abc","channels","temperatures","1","measures"], the items array the
                    // sensor parsers index.
                    if (topic.startsWith("mbdetnrs/2.0/sensors/devices")
                            || topic.startsWith("mbdetnrs/1.0/sensors/devices")) {
                        String subTopic;
                        if (topic.startsWith("mbdetnrs/2.0/sensors/devices")) {
                            subTopic = topic.replace("mbdetnrs/2.0/sensors/devices/", "");
                        } else {
                            subTopic = topic.replace("mbdetnrs/1.0/sensors/devices/", "");
                        }

                        String[] subItems = subTopic.split("[/]");
                        if (topic.endsWith("identification")) {
                            // Two items means the sensor's own identification, as in
                            // "abc/identification". Longer identification paths are passed on only
                            // when they belong to a digital input.
                            if (subItems.length == 2) {
                                NmcG2SensorInfoParser.parse(subItems, data, deviceData);
                            } else if (topic.contains("/channels/digitalInputs/")){
                                NmcG2SensorDiInfoParser.parse(subItems, data, deviceData);
                            }
                        } else if (topic.endsWith("communicationStatus")) {
                            NmcG2SensorCommStatusParser.parse(subItems, data, deviceData);
                        } else if (topic.endsWith("measures")) {
                            // The channel type is taken from the path, and temperatures are tested
                            // before humidities. A measures topic of any other channel type is
                            // ignored.
                            if (topic.contains("/channels/temperatures/")) {
                                NmcG2SensorTemperatureParser.parse(subItems, data, deviceData);
                            } else if (topic.contains("/channels/humidities/")) {
                                NmcG2SensorHumidityParser.parse(subItems, data, deviceData);
                            } else if (topic.contains("/channels/digitalInputs/")) {
                                NmcG2SensorDiStatusParser.parse(subItems, data, deviceData);
                            }
                        } else if (topic.endsWith("/channels/digitalInputs")) {
                            NmcG2SensorDiIdParser.parse(subItems, data, deviceData);
                        } else if (topic.endsWith("/configuration")) {
                            // Configuration topics are parsed only for digital inputs; other
                            // configuration topics are dropped.
                            if (topic.contains("/channels/digitalInputs/")) {
                                NmcG2SensorDiConfigParser.parse(subItems, data, deviceData);
                            }
                        }

                    } else if ((topic.startsWith("mbdetnrs/2.0/powerService/suppliers") ||
                            topic.startsWith("mbdetnrs/1.0/powerService/suppliers"))&& topic.endsWith("schedule")) {
                        // The supplier id for this parser is read from the topic itself, not from
                        // the payload.
                        NmcG2SuppliersScheduleShutdownParser.parse(topic, data, deviceData);
                    }

            }
        } catch (Exception e) {
            // Only the exception message is logged, without a stack trace. Changes a parser made
            // to DeviceData before failing are kept.
            log.error("Mqtt parser error:" + e.getMessage());
        }
    }
}
