/*
 * A Logback status listener that echoes to standard output each INFO-level status message whose
 * text contains "logback.xml".
 */
package com.elneza.wp.common.log.listener;

import ch.qos.logback.core.status.Status;
import ch.qos.logback.core.status.StatusListener;

public class LogbackConfigPathPrinter implements StatusListener {

    @Override
    public void addStatusEvent(Status status) {
        if (status.getLevel() == Status.INFO) {
            String message = status.getMessage();
            // Status messages can be null, so the null check must come before the substring test.
            if (message != null && message.contains("logback.xml")) {
                System.out.println(message);
            }
        }
    }
}
