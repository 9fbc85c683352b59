package com.elneza.wp.bean.event.device;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
/**
 * IsProtectedEvent is a data model which holds a shutdown id and shutdown type
 */
public class IsProtectedEvent {
    /**
     * The constructor takes id before type, the reverse of DeviceStatusEvent's field order.
     */
    private String shutdownId;
    private String shutdownType;
}
