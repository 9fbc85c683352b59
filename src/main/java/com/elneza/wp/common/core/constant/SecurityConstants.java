/*
 * Holds a password display mask and an absolute local auth JSON path.
 */
package com.elneza.wp.common.core.constant;

public interface SecurityConstants {

    String PASSWORD_MASK = "******";

    String LOCAL_AUTH_FILE_PATH = "/config/localAuth.json";
}
