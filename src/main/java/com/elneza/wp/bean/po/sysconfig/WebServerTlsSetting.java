/*
 * Holds web server TLS options: nullable flags plus key store and trust store locations, types and
 * passwords, with Lombok-generated accessors.
 */
package com.elneza.wp.bean.po.sysconfig;

import lombok.Data;

@Data
public class WebServerTlsSetting {

    private Boolean sslEnabled;
    private Boolean http2Enabled;
    private Boolean useDefaultCert;
    private String keyStore;
    private String keyStoreType;
    private String keyStorePassword;
    private String trustStore;
    private String trustStoreType;
    private String trustStorePassword;
}
