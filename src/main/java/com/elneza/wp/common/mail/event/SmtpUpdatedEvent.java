/*
 * Spring application event that carries nothing beyond the source object given to its constructor.
 */
package com.elneza.wp.common.mail.event;

import org.springframework.context.ApplicationEvent;

public class SmtpUpdatedEvent extends ApplicationEvent {

    public SmtpUpdatedEvent(Object source) {
        super(source);
    }
}
