/*
 * Holds a client id, certificate password, certificate text and SSL context for an MQTT client
 * connection. Lombok generates the accessors, but the explicit certificate getter replaces the
 * generated one and fetches the content through MqttClientCertUtils.
 */
package com.elneza.wp.comms.spec.mqtt.model;

import cn.hutool.core.util.ObjectUtil;

import com.elneza.wp.comms.spec.mqtt.util.MqttClientCertUtils;

import javax.net.ssl.SSLContext;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter @Setter
@EqualsAndHashCode(callSuper=false)
@ToString
public class MqttClientConnectionInfo {
    private String clientId;
    private String certPassword;
    private String certificate;
    private SSLContext sslContext;

    public MqttClientConnectionInfo(String clientId, String certPassword) {
        this.clientId = clientId;
        this.certPassword = certPassword;
    }

    // Loads the certificate content on first access.
    public String getCertificate() {
        // ObjectUtil.isEmpty treats both null and an empty string as empty, so an empty result is
        // fetched again on every call.
        if(ObjectUtil.isEmpty(certificate)){
            certificate = MqttClientCertUtils.getCertificateContent(certPassword);
        }
        return certificate;
    }
}
