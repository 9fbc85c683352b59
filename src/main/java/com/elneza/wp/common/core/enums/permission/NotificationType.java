package com.elneza.wp.common.core.enums.permission;

/**
 * A distinct type from com.elneza.wp.common.core.enums.NotificationType despite identical constants.
 */
public enum NotificationType {
    sms,
    email
}
