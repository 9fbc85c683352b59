/*
 * Identifies an event by code, area ID and device ID; contexts are equal, and hash alike, only
 * when all three fields match.
 */
package com.elneza.wp.bean.event.notification.sound;

import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 이벤트 컨텍스트
 *
 */
@Data
@AllArgsConstructor
public class EventContext {

    private String eventCode;

    private String areaId;

    /**
     * 디바이스 ID
     */
    private String deviceId;


    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof EventContext) {
            EventContext o = (EventContext) obj;
            // Objects.equals treats two null fields as equal, so contexts with missing IDs still
            // match.
            return Objects.equals(eventCode, o.eventCode) && Objects.equals(areaId, o.areaId) && Objects.equals(deviceId, o.deviceId);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(eventCode, areaId, deviceId);
    }
}
