/*
 * Certificate text and its format, sent as the uploadCertificate JSON body.
 */
package com.elneza.wp.rest.model.nmc;

import lombok.Data;

@Data
public class ClientCertificate {
    private String certificate;
    private String format;
}
