/*
 * Defines string codes naming the power actions for automatic start.
 */
package com.elneza.wp.vm.constant;

public interface AutoStartAction {

    String POWER_ON = "powerOn";

    String POWER_OFF = "powerOff";

    String SHUTDOWN = "shutdown";

    String GUEST_SHUTDOWN = "guestShutdown";

    String NONE = "none";

}
