/*
 * Shared constants: an IPv4 multicast group address and a timeout value.
 */
package com.elneza.wp.wol.constant;

public interface WOLConstants {

    public static final String WOL_MULTICAST_ADDRESS = "226.5.6.7";
    public static final int WOL_TIMEOUT = 5000;
}
