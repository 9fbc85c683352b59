/*
 * Receives MQTT v5 client callbacks for one device and acts on them. Each incoming message first
 * restores the device's communication if it was down, then goes to SubscribeResponseHandler to
 * update deviceData. Disconnect and connect-complete events update the MqttChannel and
 * MqttParameters that hold this device's connection state. Lombok builds the constructor,
 * accessors, equals and hashCode from the three fields and the parent class.
 */
package com.elneza.wp.comms.spec.mqtt.listener;

import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.comms.channel.MqttChannel;
import com.elneza.wp.comms.polling.handler.EventHandler;
import com.elneza.wp.comms.spec.mqtt.model.MqttParameters;
import com.elneza.wp.comms.spec.mqtt.parser.SubscribeResponseHandler;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.extern.slf4j.Slf4j;

import org.eclipse.paho.mqttv5.client.MqttDisconnectResponse;
import org.eclipse.paho.mqttv5.common.MqttMessage;

@Slf4j
@Data
@EqualsAndHashCode(callSuper = true)
@AllArgsConstructor
public class MqttSubListener extends DefaultMqttCallback {

    private DeviceData deviceData;

    private MqttParameters mqttParameters;

    private MqttChannel mqttChannel;

    @Override
    public void messageArrived(final String topic, final MqttMessage mqttMessage) {
        log.debug("Receive topic:{}, message：{}", topic, mqttMessage.toString());

        // Restoring comes before parsing, so any message brings the device back online, even one
        // that then fails to parse.
        if (!deviceData.isConnected()) {
            EventHandler.communicationRestore(deviceData);
        }
        try {
            SubscribeResponseHandler.parseMqttMessage(topic, mqttMessage, deviceData);
        } catch (Exception e) {
            log.error("parseMqttMessage error : {}", e.getMessage());
        }
    }

    @Override
    public void disconnected(final MqttDisconnectResponse mqttDisconnectResponse) {
        log.info("MQTT client disconnected. Device Name is {}", deviceData.getAssetDeviceDao().getAlias());
        // Both the channel and the parameters are told about the loss, which keeps their
        // connection state in step.
        mqttChannel.disconnect();
        mqttParameters.disconnect();
    }

    @Override
    public void connectComplete(final boolean reconnect, final String serverURI) {
        log.info("MQTT client connectComplete. Device Name is {}", deviceData.getAssetDeviceDao().getAlias());
        // Marks the connection as ready; reconnect and serverURI are not used.
        mqttParameters.setMqttConnectComplete(true);
    }
}
