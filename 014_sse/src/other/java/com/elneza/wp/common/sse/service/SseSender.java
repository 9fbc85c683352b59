/*
 * Throttles pushes to server-sent event clients, deferring a send that comes too soon after the
 * last one to a scheduled virtual-thread task. emit checks each SseInfo's status and lastEmitTime,
 * then sends at once or schedules emitNow. emitNow sends on an executor, and a second task waits
 * up to five seconds before freeing the emitter. An emitter's status and lastEmitTime are the
 * state these calls share.
 */
package com.elneza.wp.common.sse.service;

import static com.elneza.wp.common.sse.constants.SseConstants.SSE_EMITTER_STATUS_DONE;
import static com.elneza.wp.common.sse.constants.SseConstants.SSE_EMITTER_STATUS_PENDING;
import static com.elneza.wp.common.sse.constants.SseConstants.SSE_EMITTER_STATUS_SENDING;

import cn.hutool.extra.spring.SpringUtil;

import com.elneza.wp.common.core.utils.VThreadUtils;
import com.elneza.wp.common.sse.message.SseSendErrorEvent;
import com.elneza.wp.common.sse.model.SseInfo;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.springframework.stereotype.Service;

@Service
public class SseSender {


    public void emit(List<SseInfo> sseInfoList, Object data) {
        // A null list or null data sends nothing.
        if (Objects.isNull(sseInfoList) || Objects.isNull(data)) {
            return;
        }


        // One timestamp is taken for the whole loop, so every emitter is measured against the same
        // moment.
        long nowTime = System.currentTimeMillis();

        for (SseInfo sseInfo : sseInfoList) {

            // Emitters already waiting or mid-send are skipped, so this data is dropped for them
            // rather than queued.
            if (sseInfo.getStatus() == SSE_EMITTER_STATUS_PENDING
                    || sseInfo.getStatus() == SSE_EMITTER_STATUS_SENDING) {
                continue;
            }

            // at most one send per emitter per second; later sends are deferred
            if (nowTime - sseInfo.getLastEmitTime() > 1000) {
                sseInfo.setStatus(SSE_EMITTER_STATUS_SENDING);
                emitNow(sseInfo, data);
            } else {
                sseInfo.setStatus(SSE_EMITTER_STATUS_PENDING);

                // The delay is the time left until one second after the last emit; for example, a
                // last emit at 1000 and now at 1400 gives 600.
                VThreadUtils.schedule(() -> {
                    emitNow(sseInfo, data);
                }, sseInfo.getLastEmitTime() + 1000 - nowTime);
            }
        }
    }


    private void emitNow(SseInfo sseInfo, Object data) {
        // The send runs on the executor, so a slow client does not block the caller. A failed send
        // publishes SseSendErrorEvent through the Spring context instead of throwing.
        Future<SseInfo> future = VThreadUtils.executor().submit(() -> {
            try {
                sseInfo.setStatus(SSE_EMITTER_STATUS_SENDING);
                sseInfo.getEmitter()
                       .send(data);
            } catch (Exception ignored) {
                SseSendErrorEvent sseSendErrorEvent = new SseSendErrorEvent(sseInfo);
                SpringUtil.getApplicationContext()
                          .publishEvent(sseSendErrorEvent);
            }
            return sseInfo;
        });

        // wait up to 5 seconds for the send, then mark the emitter as free again
        VThreadUtils.executor()
                    .execute(() -> {
                        try {

                            future.get(5, TimeUnit.SECONDS);
                        } catch (TimeoutException e) {

                            // cancel(true) interrupts a send still running after five seconds.
                            future.cancel(true);
                        } catch (Exception ignored) {
                        }

                        // Status returns to DONE after success, failure or timeout, so the emitter
                        // is usable again. lastEmitTime is stamped after completion, which starts
                        // the next one-second window.
                        sseInfo.setStatus(SSE_EMITTER_STATUS_DONE);
                        sseInfo.setLastEmitTime(System.currentTimeMillis());
                    });
    }
}
