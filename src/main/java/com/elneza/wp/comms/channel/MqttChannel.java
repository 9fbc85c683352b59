/*
 * Connects to a device over MQTT: it fetches communication details from the device's REST
 * endpoint, builds TLS options and an async client from them, then waits until the subscription
 * listener marks the connection complete. The listener, built once in the constructor, shares the
 * parameters object with this channel, which carries the fetched details, the completion flag and
 * a failure counter. Once connected, callers publish and subscribe through the client;
 * disconnecting closes and drops it, and updating credentials reopens the channel.
 */
package com.elneza.wp.comms.channel;

import cn.hutool.core.thread.ThreadUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.extra.spring.SpringUtil;

import com.elneza.wp.comms.spec.mqtt.constant.NmcG2Constants;
import com.elneza.wp.bean.entity.DeviceCredentialDao;
import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.comms.ConnectionException;
import com.elneza.wp.comms.PacketException;
import com.elneza.wp.comms.Physical;
import com.elneza.wp.comms.spec.mqtt.listener.MqttSubListener;
import com.elneza.wp.comms.spec.mqtt.model.MqttParameters;
import com.elneza.wp.comms.spec.mqtt.model.rest.NmcG2CommInfo;
import com.elneza.wp.comms.spec.mqtt.parser.NmcG2RestCommParser;
import com.elneza.wp.comms.spec.mqtt.util.MqttAuthUtils;
import com.elneza.wp.comms.spec.mqtt.util.MqttConnectUtils;
import com.elneza.wp.rest.api.nmc.NmcApi;

import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.eclipse.paho.mqttv5.client.IMqttToken;
import org.eclipse.paho.mqttv5.client.MqttAsyncClient;
import org.eclipse.paho.mqttv5.client.MqttCallback;
import org.eclipse.paho.mqttv5.client.MqttConnectionOptions;
import org.eclipse.paho.mqttv5.common.MqttException;
import org.eclipse.paho.mqttv5.common.MqttMessage;

/**
 * Implementation of physical class for MQTT communications.
 *
 */
@Slf4j
public class MqttChannel extends ChannelBase<MqttConfig> implements Physical {

    /**
     * Null while disconnected: set on each connect and cleared in a finally block on disconnect,
     * so every new connect starts from null.
     */
    private MqttAsyncClient asyncClient;
    /**
     * Created once and handed to every client that performConnect builds, so it outlives
     * reconnects.
     */
    private MqttCallback callback;
    /**
     * Shared with the listener; holds the fetched comm info, the connect-complete flag and the
     * failure counter.
     */
    private MqttParameters mqttParameters;

    public MqttChannel(MqttConfig config, DeviceData deviceData, MqttParameters mqttParameters) {
        super(config);
        this.mqttParameters = mqttParameters;

        callback = new MqttSubListener(deviceData, mqttParameters, this);
    }

    @Override
    public void performConnect() throws ConnectionException {
        // Expects a prior disconnect to have cleared the client.
        assert asyncClient == null;

        NmcG2CommInfo commInfo = null;
        try {
            NmcApi nmcApi = SpringUtil.getBean(NmcApi.class);
            String url = String.format("https://%s:%d/etn/v1/comm", config.getIp(), NmcG2Constants.REST_PORT);
            // Errors from the REST call or from parsing are swallowed by the catch below and leave
            // commInfo null, as does an empty map.
            Map map = nmcApi.comm(url, (forestException, forestRequest, forestResponse) -> {
            });
            if (ObjectUtil.isNotEmpty(map)) {
                commInfo = NmcG2RestCommParser.parse(map);
            }
        } catch (Exception e) {
        }

        // Without comm info or a server certificate no client is built; the counter is reset to
        // zero and the failure is reported with the message ignore.
        if (commInfo == null || commInfo.getServerCertificate() == null) {
            mqttParameters.setClientConnectFailureCounter(0);
            throw new ConnectionException("ignore");
        }

        try {
            mqttParameters.setCommInfo(commInfo);
            // TLS options come from the server name and certificate in the fetched comm info.
            MqttConnectionOptions options = MqttConnectUtils.getMqttConnectionOptions(commInfo.getServerName(),
                    commInfo.getServerCertificate());

            // The host is the device IP while the port comes from the comm info; the shared
            // callback receives the client's events.
            asyncClient = MqttConnectUtils.createMqttAsyncClient(MqttConnectUtils.getMqttClientConnectionInfo().getClientId(),
                    config.getIp(), commInfo.getMqttPort(), callback);

            IMqttToken connectToken = MqttConnectUtils.connect(asyncClient, options);
            connectToken.waitForCompletion(3000);

            // The token only covers the connect call; completion is signalled separately through
            // the shared flag, so this polls it every 100 ms for up to 3000 ms.
            long now = System.currentTimeMillis();
            while (!mqttParameters.isMqttConnectComplete() && System.currentTimeMillis() - now < 3000) {
                ThreadUtil.safeSleep(100);
            }
            log.debug(config.getDistinguisher() + " isMqttConnectComplete: " + mqttParameters.isMqttConnectComplete());
            if (!mqttParameters.isMqttConnectComplete()) {
                log.error(config.getDistinguisher() + " qttSubListener has not received Complete event");
                // This exception is caught by the handler below, so it also counts as a failure
                // and is rewrapped; the second disconnect finds the client already null.
                performDisconnect();
                throw new ConnectionException("Not received Complete event");
            }

            mqttParameters.setClientConnectFailureCounter(0);

        } catch (Exception e) {
            log.error(config.getDistinguisher() + " connect error " + e.toString());

            // Counts failures, capped at 21: a counter of 5 becomes 6, while one at 21 stays 21.
            mqttParameters.setClientConnectFailureCounter(Math.min(21,
                    mqttParameters.getClientConnectFailureCounter() + 1));

            // When the failure text mentions unknown_ca, the stored credentials are used to upload
            // a client certificate; if that succeeds the attempt ends with ignore, otherwise it is
            // logged and the ordinary failure follows.
            if (e.toString().contains("unknown_ca")) {
                if (MqttAuthUtils.uploadClientCert(config.getIp(), config.getCredentialDao().getUsername(), config.getCredentialDao().getPassword())) {
                    performDisconnect();
                    throw new ConnectionException("ignore");
                }
                log.info(config.getDistinguisher() + " uploadClientCert error ");
            }
            performDisconnect();
            throw new ConnectionException(e.toString(), e);
        }
    }

    @Override
    public void performDisconnect() {
        // Normal and error disconnects share one path.
        performDisconnectOnException();
    }

    @Override
    public void performDisconnectOnException() {
        if (asyncClient != null) {
            try {
                MqttConnectUtils.disconnect(asyncClient);
            } catch (Exception e) {
                log.error(config.getIp() + " Mqtt client close error: " + e.getMessage());
            } finally {
                // Cleared even when closing fails, so the next connect starts from null.
                asyncClient = null;
            }
        }
    }

    @Override
    public void performRead(byte[] b, int timeout) throws PacketException, ConnectionException {
    }

    @Override
    public void performWrite(byte[] b, int len, boolean flush) throws ConnectionException {
    }

    /**
     * Uses the current client, so it must be called while connected; blocks up to 3000 ms for
     * delivery.
     */
    public void publishMessage(final byte[] payload, final int qos, final String topic) throws MqttException {
        MqttMessage v5Message = new MqttMessage(payload);
        v5Message.setQos(qos);
        IMqttToken deliveryToken = asyncClient.publish(topic, v5Message);
        deliveryToken.waitForCompletion(3000);
    }

    /**
     * Blocks up to 3000 ms for the subscription acknowledgement; also needs a connected client.
     */
    public void subscribeMessage(final String topic, int qos) throws MqttException {
        IMqttToken subToken = asyncClient.subscribe(topic, qos);
        subToken.waitForCompletion(3000);
    }

    /**
     * The new credentials take effect on the connect that the reopen triggers, including any
     * client certificate upload.
     */
    public void updateCredential(DeviceCredentialDao credentialDao) {
        config.setCredentialDao(credentialDao);
        reOpen();
    }

    /**
     * Asks the client only when the base reports the channel open; otherwise false.
     */
    public boolean isConnected() {
        if (isOpened()) {
            return asyncClient.isConnected();
        } else {
            return false;
        }
    }
}
