package com.elneza.wp.bean.event.notification.sound;

import lombok.Data;

/**
 * <pre>
 *
 *  물리장치의 비프음 이벤트
 *
 * </pre>
 */
@Data
public class BeepSoundEvent {

    /**
     * 물리장치 ID
     */
    private String deviceId;

    /**
     * area ID
     */
    private String areaId;

    /**
     * 이벤트 코드
     */
    private String eventCode;

    /**
     * 이벤트 상태
     */
    private Integer eventState;

}
