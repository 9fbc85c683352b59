package com.elneza.wp.bean.event.schedule;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * <pre>
 *
 *  스케줄 차단 경보 이벤트
 *
 * </pre>
 *
 */
@Data
@AllArgsConstructor
public class ScheduleShutdownAlarmEvent {

    /**
     * Devices the scheduled shutdown alarm covers, sharing one remaining time.
     */
    private List<String> deviceIds;

    /**
     * 남은 시간
     */
    private long remainTime;

}
