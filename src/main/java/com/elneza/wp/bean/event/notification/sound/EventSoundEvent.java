package com.elneza.wp.bean.event.notification.sound;

import lombok.Data;

/**
 * 통합 이벤트 경보음
 *
 */
@Data
public class EventSoundEvent {

    /**
     * 이벤트 코드
     */
    private String eventCode;

    /**
     * 区域ID
     */
    private String areaId;

    /**
     * 디바이스ID
     */
    private String deviceId;

    /**
     * 이벤트 상태
     */
    private Integer eventState;

}
