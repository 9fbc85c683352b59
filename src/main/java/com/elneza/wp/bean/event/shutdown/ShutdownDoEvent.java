package com.elneza.wp.bean.event.shutdown;

import com.elneza.wp.bean.dto.shutdown.ShutdownDo;

import java.util.List;

import lombok.Data;

/**
 * <pre>
 *
 *  감전보호기 차단복구 동작 이벤트
 *
 * </pre>
 *
 */
@Data
public class ShutdownDoEvent {

    /**
     * Shutdown or restore actions, several batched into one event.
     */
    private List<ShutdownDo> shutdownDoList;

}
