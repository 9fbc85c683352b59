/*
 * Event carrying remaining time and shutdown/hibernate flags, read through Lombok-generated
 * getters.
 */
package com.elneza.wp.bean.event.shutdown;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Constructor parameters follow field order: remainTime, isShutdown, isHibernate.
 */
@AllArgsConstructor
@Getter
public class ShutdownWarningEvent {
    private Integer remainTime;
    private Boolean isShutdown;
    private Boolean isHibernate;
}
