package com.elneza.wp.comms.spec.snmp.constant;

/**
 *  Constant interface of snmp communication
 *
 */
public interface SnmpConst {
    
    /**
     * Number of consecutive losses replied to if the maximum value is exceeded, the disconnection will be processed
     */
    int SNMP_LOST_COUNT_MAX = 10;
    
    /**
     * timeout *ms of the snmp get/set command sent
     */
    int SNMP_TIMEOUT = 15 * 1000;
    
    /**
     * the number of retries of the snmp get/set command sent 
     */
    int SNMP_RETRY = 0;


}
