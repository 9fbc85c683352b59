/*
 * Event carrying a request-source string and a boxed Boolean start flag that may be null; both are
 * set by the constructor.
 */
package com.elneza.wp.bean.event.notification;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
@Getter
public class StartSuccessNotifyEvent {

    private String scanRequestFrom;

    private Boolean start;

}
