/*
 * Per-connection state for one event stream: the emitter, plus the status and last-send time that
 * SseSender uses to throttle.
 */
package com.elneza.wp.common.sse.model;

import com.elneza.wp.common.sse.constants.SseConstants;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.ToString;

import org.springframework.web.servlet.mvc.method.annotation.SseEmitter;

@Data
@ToString
public class SseInfo {

    private String sseId;

    private String language;

    private SseEmitter emitter;

    private String userKey;

    private String userGroupId;

    private List<String> deviceIds = new ArrayList<>();

    private int status = SseConstants.SSE_EMITTER_STATUS_DONE;

    /**
     * With zero and a DONE status, the first send goes out at once, since any current time is more
     * than a second past it.
     */
    private long lastEmitTime = 0;
}
