/*
 * Carries the list of device IDs for a scheduled shutdown.
 */
package com.elneza.wp.bean.event.schedule;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * <pre>
 *
 *  스케줄 차단
 *
 * </pre>
 *
 */
@Data
@AllArgsConstructor
public class ScheduleShutdownEvent {

    private List<String> deviceIds;

}
