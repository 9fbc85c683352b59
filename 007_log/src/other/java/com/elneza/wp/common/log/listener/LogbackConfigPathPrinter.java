/*
 * Prints to standard output each informational Logback status message whose text mentions
 * logback.xml.
 */
package com.elneza.wp.common.log.listener;

import ch.qos.logback.core.status.Status;
import ch.qos.logback.core.status.StatusListener;

public class LogbackConfigPathPrinter implements StatusListener {

    @Override
    public void addStatusEvent(Status status){
        if(status.getLevel() == Status.INFO){
            String msg = status.getMessage();
            // The null check guards contains; warnings and errors never reach here.
            if(msg != null && msg.contains("logback.xml")){
                System.out.println(msg);
            }
        }
    }
}
