/*
 * Groups integer codes for credential types, usages, SNMP versions and SNMPv3 algorithms; each
 * group counts from 1, so a code only means something within its own group.
 */
package com.elneza.wp.common.core.constant;

public interface CredentialConstants {

    /** user name password login authType */
    int TYPE_USER_NAME_PASSWORD = 1;

    /** snmp login authType */
    int TYPE_SNMP = 2;


    int SNMP_VERSION_1 = 1;

    int SNMP_VERSION_2C = 2;

    int SNMP_VERSION_3 = 3;

    /** Device Monitor */
    int USAGES_DEVICE_MONITOR = 1;

    /** Script */
    int USAGES_SCRIPT = 2;

    /** Mass Device Config */
    int USAGES_MASS_DEVICE_CONFIG = 3;

    /**
     * Auth and privacy codes overlap: value 1 is MD5 for auth but DES for privacy.
     */
    int SNMP_V3_AUTH_TYPE_MD5 = 1;

    int SNMP_V3_AUTH_TYPE_SHA1 = 2;

    int SNMP_V3_AUTH_TYPE_SHA256 = 3;

    int SNMP_V3_AUTH_TYPE_SHA384 = 4;

    int SNMP_V3_AUTH_TYPE_SHA512 = 5;

    int SNMP_V3_PRIVACY_TYPE_DES = 1;

    int SNMP_V3_PRIVACY_TYPE_AES128 = 2;

    int SNMP_V3_PRIVACY_TYPE_AES192 = 3;

    int SNMP_V3_PRIVACY_TYPE_AES256 = 4;

}
