/*
 * Notification channels, sms and email, as plain lowercase constants.
 */
package com.elneza.wp.common.core.enums;

public enum NotificationType {
    sms,
    email
}
