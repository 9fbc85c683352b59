package com.elneza.wp.bean.event.shutdown;

import lombok.Data;

/**
 * 차단 감지
 *
 */
@Data
public class ShutdownDetectEvent {

    /**
     * 디바이스ID
     */
    private String deviceId;

}
