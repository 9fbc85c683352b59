/*
 * Plain Lombok data bean holding an MQTT client ID and certificate, key and keystore strings, with
 * no validation or defaults.
 */
package com.elneza.wp.bean.po.sysconfig;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class MqttClientSetting {
    private String clientId;
    private String certPassword;
    private String keyFile;
    private String certFile;
    private String keyStore;
}
