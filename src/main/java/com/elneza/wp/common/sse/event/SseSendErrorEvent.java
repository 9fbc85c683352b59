/*
 * Carries the SseInfo whose emitter threw while sending, for Spring event listeners.
 */
package com.elneza.wp.common.sse.event;

import com.elneza.wp.common.sse.model.SseInfo;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class SseSendErrorEvent {

    private final SseInfo sseInfo;
}
