package com.elneza.wp.common.core.constant;

/**
 * Notification levels and report types are numeric strings that overlap on "0", so the field
 * decides the meaning.
 */
public interface UserConstants {

    /** Notification level none */
    String NOTIFICATION_LEVEL_NONE = "0";

    /** Notification level all */
    String NOTIFICATION_LEVEL_ALL = "1";

    /** Notification level only general notifications */
    String NOTIFICATION_LEVEL_GENERAL = "2";

    /** Notification level only critical notifications */
    String NOTIFICATION_LEVEL_CRITICAL = "3";

    /** Report type monthly*/
    String REPORT_MONTHLY = "0";

    /** Report type weekly*/
    String REPORT_WEEKLY = "1";

    /** Report type daily*/
    String REPORT_DAILY = "2";

    /** password never expired */
    int PASSWORD_NEVER_EXPIRED = 0;

    /** mqtt device username min length*/
    int MQTT_USERNAME_MIN_LENGTH = 8;

    /** mqtt device username max length */
    int MQTT_USERNAME_MAX_LENGTH = 255;

    /**
     * Includes the trailing space. Strip 7 characters to get the raw token.
     */
    String TOKEN_PREFIX = "Bearer ";

    String SYS_ADMIN = "SysAdmin";

    String NORMAL_USER = "Normal";

    /**
     * The {bcrypt} prefix tags the stored value with its hashing scheme.
     */
    String INIT_SYSTEM_PASSWORD_VALUE = "{bcrypt}<INIT_SYSTEM_PASSWORD_HASH>";

    String INIT_SYSTEM_PASSWORD = "init_system_password";

}
