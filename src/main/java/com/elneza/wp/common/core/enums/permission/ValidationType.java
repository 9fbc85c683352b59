/*
 * Validation sources as plain constants: winpower or ldap, in that order.
 */
package com.elneza.wp.common.core.enums.permission;

public enum ValidationType {
    winpower,
    ldap
}
