/*
 * Mail encryption options pairing a display name with a value; TLS shows TLS/SMARTTLS, value TLS.
 */
package com.elneza.wp.common.core.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum MailEncryptionEnum {
    NONE("NONE","NONE"),
    TLS("TLS/SMARTTLS","TLS"),
    SSL("SSL","SSL");

    private final String name;
    private final String value;

}
