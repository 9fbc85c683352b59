package com.elneza.wp.common.ldap.event;

import org.springframework.context.ApplicationEvent;

/**
 * Event published after LDAP server connection properties are updated.
 *
 */
public class LdapUpdatedEvent extends ApplicationEvent {
    /**
     * Publishing this makes LdapServiceImpl drop its cached setting and template.
     */
    public LdapUpdatedEvent(Object source) {
        super(source);
    }
}
