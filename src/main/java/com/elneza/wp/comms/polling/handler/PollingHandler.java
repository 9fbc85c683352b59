/*
 * Contract for a handler that sends one full polling cycle of commands.
 */
package com.elneza.wp.comms.polling.handler;

public interface PollingHandler {

    void sendOneCycleCommands() throws Exception;
}
