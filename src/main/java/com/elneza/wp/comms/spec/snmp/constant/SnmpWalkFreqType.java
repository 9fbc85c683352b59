/*
 * Lists the three walk frequencies: never, once, or every cycle.
 */
package com.elneza.wp.comms.spec.snmp.constant;

public enum SnmpWalkFreqType {

    //---------------------------------------------------------------------------------------------
    // Definitions
    //---------------------------------------------------------------------------------------------

    never,
    once,
    everyCycle,

};
