package com.elneza.wp.comms.spec.common.constant;

/**
 * spec constants
 *
 */
public interface CommConst {

    /**
     * timeout
     */
    int SNMP_TIMEOUT = 15 * 1000;

    /**
     * retry count
     */
    int SNMP_LOST_COUNT_MAX = 10;
}
