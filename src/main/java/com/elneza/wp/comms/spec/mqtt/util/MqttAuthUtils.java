/*
 * Builds an HTTP Basic authorization value from an account and password. It then uses that value
 * to upload the MQTT client certificate to a device over HTTPS, through the NmcApi bean taken from
 * the Spring context.
 */
package com.elneza.wp.comms.spec.mqtt.util;

import cn.hutool.core.util.ObjectUtil;
import cn.hutool.extra.spring.SpringUtil;

import com.dtflys.forest.exceptions.ForestNetworkException;
import com.elneza.wp.common.core.utils.JsonUtils;
import com.elneza.wp.comms.spec.mqtt.model.MqttClientConnectionInfo;
import com.elneza.wp.rest.api.nmc.NmcApi;
import com.elneza.wp.rest.model.nmc.ClientCertificate;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.http.HttpStatus;

@Slf4j
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class MqttAuthUtils {

    /**
     * Generate Auth Token for NMC
     */
    public static String getAuthToken(String account, String password) {
        // If either value is null or empty, the result is an empty string instead of a header
        // value, and uploadClientCert still passes that on.
        if (ObjectUtil.hasEmpty(account, password)) {
            return "";
        }
        // Joins the two with a colon and Base64-encodes the UTF-8 bytes, as the Basic scheme
        // expects.
        String str = account + ":" + password;
        String base64Str = Base64.getEncoder().encodeToString(str.getBytes(StandardCharsets.UTF_8));
        return "Basic " + base64Str;
    }

    /**
     * Upload Client Cert to NMC
     */
    public static boolean uploadClientCert(String ip, String account, String password) {
        try {
            MqttClientConnectionInfo connectionInfo = MqttConnectUtils.getMqttClientConnectionInfo();
            ClientCertificate clientCert = new ClientCertificate();
            clientCert.setFormat("PEM");
            clientCert.setCertificate(connectionInfo.getCertificate());

            String token = getAuthToken(account, password);
            String url = "https://" + ip + "/etn/v1/comm/certificates/mqtt/clients";

            NmcApi nmcApi = SpringUtil.getBean(NmcApi.class);
            Map map = nmcApi.uploadCertificate(url, token, clientCert);
            log.info("uploadClientCert to {} OK : {}", ip, JsonUtils.objectToJsonString(map));
            return true;
        } catch (ForestNetworkException e) {
            // A 400 response counts as success and returns true. Any other network status returns
            // false with nothing logged.
            return e.getStatusCode() == HttpStatus.BAD_REQUEST.value();
        } catch (Exception e) {
            log.error("uploadClientCert to {} failed", ip, e);
        }
        return false;
    }
}
