/*
 * Gives every MqttCallback method of the Paho v5 client an empty body, so a subclass that
 * overrides only some events still compiles, and any event it leaves alone, including disconnects
 * and errors, is dropped without a log entry.
 */
package com.elneza.wp.comms.spec.mqtt.listener;

import org.eclipse.paho.mqttv5.client.IMqttToken;
import org.eclipse.paho.mqttv5.client.MqttCallback;
import org.eclipse.paho.mqttv5.client.MqttDisconnectResponse;
import org.eclipse.paho.mqttv5.common.MqttException;
import org.eclipse.paho.mqttv5.common.MqttMessage;
import org.eclipse.paho.mqttv5.common.packet.MqttProperties;

/**
 * An MQTT v5 callback that does nothing, so listeners override only the events they handle.
 */
public class DefaultMqttCallback implements MqttCallback {

    @Override
    public void disconnected(MqttDisconnectResponse disconnectResponse) {
    }

    @Override
    public void mqttErrorOccurred(MqttException exception) {
    }

    /**
     * The empty body never throws, but the throws clause lets subclass overrides throw checked
     * exceptions.
     */
    @Override
    public void messageArrived(String topic, MqttMessage message) throws Exception {
    }

    @Override
    public void deliveryComplete(IMqttToken token) {
    }

    @Override
    public void connectComplete(boolean reconnect, String serverURI) {
    }

    @Override
    public void authPacketArrived(int reasonCode, MqttProperties properties) {
    }
}
