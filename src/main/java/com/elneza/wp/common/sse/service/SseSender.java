/*
 * Pushes data and heartbeat comments to SSE emitters on virtual threads, limited to about one data
 * send per second for each connection. Each SseInfo moves between DONE, PENDING and SENDING.
 * sendToAll skips a connection that is busy, and it either sends at once or schedules a send for
 * when the one-second window closes. Every send is watched by a second task that cancels it after
 * 5 seconds, then marks the connection DONE and stamps lastEmitTime. Failed sends publish an
 * SseSendErrorEvent so other code can react.
 */
package com.elneza.wp.common.sse.service;

import cn.hutool.extra.spring.SpringUtil;

import com.elneza.wp.common.core.utils.VThreadUtils;
import com.elneza.wp.common.sse.constants.SseConstants;
import com.elneza.wp.common.sse.event.SseSendErrorEvent;
import com.elneza.wp.common.sse.model.SseInfo;

import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.BooleanSupplier;

import org.springframework.stereotype.Service;
import org.springframework.web.servlet.mvc.method.annotation.SseEmitter;

/**
 * SSE 发送器 - 数据推送 + 心跳检测
 */
@Service
public class SseSender {

  /**
   * Heartbeats are checked every 30 seconds.
   */
  private static final long HEARTBEAT_INTERVAL_MILLIS = 30_000L;

  /**
   * A null list or null data sends nothing.
   */
  public void sendToAll(List<SseInfo> sseInfoList, Object data) {
    if (sseInfoList == null || data == null) {
      return;
    }
    long now = System.currentTimeMillis();
    for (SseInfo sseInfo : sseInfoList) {
      // 1: 等待定时发送, 2: 正在发送
      if (sseInfo.getStatus() == SseConstants.SSE_EMITTER_STATUS_PENDING || sseInfo.getStatus() == SseConstants.SSE_EMITTER_STATUS_SENDING) {
        continue;
      }
      // If more than 1000 ms have passed since the last emit, data is sent now. Otherwise it is
      // delayed by the rest of the window. For example, with lastEmitTime 10,000 and now 10,400,
      // the send is scheduled 600 ms later.
      if (now - sseInfo.getLastEmitTime() > 1_000L) {
        sseInfo.setStatus(SseConstants.SSE_EMITTER_STATUS_SENDING);
        sendData(sseInfo, data);
      } else {
        sseInfo.setStatus(SseConstants.SSE_EMITTER_STATUS_PENDING);
        VThreadUtils.schedule(() -> sendData(sseInfo, data), sseInfo.getLastEmitTime() + 1_000L - now);
      }
    }
  }

  /**
   * 开启心跳检测，isActive 返回 false 时停止
   */
  public void startHeartbeat(SseInfo sseInfo, BooleanSupplier isActive) {
    scheduleHeartbeat(sseInfo, isActive);
  }

  private void scheduleHeartbeat(SseInfo sseInfo, BooleanSupplier isActive) {
    // Each run schedules the next one, so the heartbeat repeats until isActive returns false. It
    // is checked both before sending and before rescheduling.
    VThreadUtils.schedule(() -> {
      if (!isActive.getAsBoolean()) {
        return;
      }
      // 0: 空闲
      if (sseInfo.getStatus() == SseConstants.SSE_EMITTER_STATUS_DONE) {
        sendHeartbeat(sseInfo);
      }
      if (isActive.getAsBoolean()) {
        scheduleHeartbeat(sseInfo, isActive);
      }
    }, HEARTBEAT_INTERVAL_MILLIS);
  }

  private void sendData(SseInfo sseInfo, Object data) {
    // Status is set to SENDING again inside the task, because a scheduled send arrives here with
    // status PENDING.
    Future<SseInfo> future = VThreadUtils.executor().submit(() -> {
      try {
        sseInfo.setStatus(SseConstants.SSE_EMITTER_STATUS_SENDING);
        sseInfo.getEmitter().send(data);
      } catch (Exception ex) {
        // 发布错误事件
        SseSendErrorEvent sseSendErrorEvent = new SseSendErrorEvent(sseInfo);
        SpringUtil.getApplicationContext().publishEvent(sseSendErrorEvent);
      }
      return sseInfo;
    });

    // 超时控制和回收
    VThreadUtils.executor().execute(() -> {
      // Waits at most 5 seconds and interrupts a send that takes longer. Other failures are
      // ignored because the send task has already published its own error event.
      try {
        future.get(5L, TimeUnit.SECONDS);
      } catch (TimeoutException e) {
        future.cancel(true);
      } catch (Exception e) {
        // ignore
      }
      // Always runs after the wait, so the connection returns to DONE and its window restarts even
      // after a timeout or error.
      sseInfo.setStatus(SseConstants.SSE_EMITTER_STATUS_DONE);
      sseInfo.setLastEmitTime(System.currentTimeMillis());
    });
  }

  private void sendHeartbeat(SseInfo sseInfo) {
    // Same flow as sendData, but it sends an SSE comment event, which is not delivered to the
    // client as a data message.
    Future<SseInfo> future = VThreadUtils.executor().submit(() -> {
      try {
        sseInfo.setStatus(SseConstants.SSE_EMITTER_STATUS_SENDING);
        sseInfo.getEmitter().send(SseEmitter.event().comment("heartbeat"));
      } catch (Exception e) {
        // 发布错误事件
        SseSendErrorEvent sseSendErrorEvent = new SseSendErrorEvent(sseInfo);
        SpringUtil.getApplicationContext().publishEvent(sseSendErrorEvent);
      }
      return sseInfo;
    });

    VThreadUtils.executor().execute(() -> {
      try {
        future.get(5L, TimeUnit.SECONDS);
      } catch (TimeoutException e) {
        future.cancel(true);
      } catch (Exception e) {
        // ignore
      }
      sseInfo.setStatus(SseConstants.SSE_EMITTER_STATUS_DONE);
      sseInfo.setLastEmitTime(System.currentTimeMillis());
    });
  }
}
