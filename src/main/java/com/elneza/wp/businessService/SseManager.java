/*
 * Keeps one live server-sent-event stream per sseId and pushes a refresh signal to the streams
 * that care about a changed device. createEmitter replaces any earlier stream under the same id.
 * It records the caller's token key, user group and optional single-device filter, wires the
 * emitter callbacks, stores the entry in a concurrent map and starts a heartbeat that runs only
 * while that exact entry is still mapped. Every removal goes through removeSseIfMatch, which
 * removes by identity, so a late callback from a replaced stream cannot drop its successor.
 * onDeviceDataChanged scans the map asynchronously and hands the matched entries to the sender.
 */
package com.elneza.wp.businessService;

import cn.hutool.core.util.ObjectUtil;
import cn.hutool.json.JSONObject;

import com.elneza.wp.bean.event.device.DeviceDataChangedEvent;
import com.elneza.wp.common.api.model.LoginUser;
import com.elneza.wp.common.api.security.context.LoginUserHolder;
import com.elneza.wp.common.sse.event.SseSendErrorEvent;
import com.elneza.wp.common.sse.model.SseInfo;
import com.elneza.wp.common.sse.service.SseSender;
import com.elneza.wp.service.security.TokenService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;
import org.springframework.web.servlet.mvc.method.annotation.SseEmitter;

@Service
@Slf4j
@RequiredArgsConstructor
public class SseManager {
    private final SseSender sseSender;
    private final TokenService tokenService;
    private final DeviceAndUserManager deviceAndUserManager;

    /**
     * Keyed by sseId and holds at most one entry per id. It is written from request threads,
     * emitter callbacks and async listeners, which is why it is a concurrent map.
     */
    private final Map<String, SseInfo> sseMap = new ConcurrentHashMap<>();

    /**
     * Must run where LoginUserHolder has a logged-in user, because the token key and group come
     * from it.
     */
    public SseEmitter createEmitter(String sseId, String filterDeviceId) {
        // Clean old SSE connection with the same sseId
        removeSse(sseId);
        //create emitter
        SseEmitter emitter = new SseEmitter(-1L);
        SseInfo sseInfo = new SseInfo();
        sseInfo.setSseId(sseId);
        sseInfo.setEmitter(emitter);
        LoginUser loginUser = LoginUserHolder.getLoginUser();
        sseInfo.setUserKey(tokenService.buildTokenKey(loginUser.getTokenId()));
        sseInfo.setUserGroupId(loginUser.getUserGroupId());
        // A null or empty filter leaves deviceIds empty, which makes onDeviceDataChanged fall back
        // to every device of the user's group.
        if (ObjectUtil.isNotEmpty(filterDeviceId)) {
            sseInfo.getDeviceIds().add(filterDeviceId);
        }
        // Callbacks compare by identity, so if one fires before the put below, it finds no match
        // and removes nothing.
        registerCallbacks(sseInfo);

        sseMap.put(sseId, sseInfo);
        // The stop condition compares references: once this entry is removed, or replaced by a
        // newer createEmitter call with the same id, the check returns false for this entry's
        // heartbeat.
        sseSender.startHeartbeat(sseInfo, () -> sseMap.get(sseId) == sseInfo);
        // return sse Emitter for controller return
        return emitter;
    }

    /**
     * A null expected entry matches whatever is mapped, and its emitter is completed. Returns
     * false when nothing was mapped under the id.
     */
    public boolean removeSse(String sseId) {
        return removeSseIfMatch(sseId, null, true);
    }

    /**
     * SseSendErrorEvent handler
     *
     * @param sseSendErrorEvent sseSendErrorEvent
     */
    @Async
    @EventListener
    public void onError(SseSendErrorEvent sseSendErrorEvent) {
        SseInfo sseInfo = sseSendErrorEvent.getSseInfo();
        // Passing the failed entry itself means only that exact stream is removed. If a new
        // connection already took the id, the match fails and nothing is logged. The emitter is
        // not completed on this path.
        if (removeSseIfMatch(sseInfo.getSseId(), sseInfo, false)) {
            log.error("SSE sent error and was removed. sseId:{}", sseInfo.getSseId());
        }
    }

    private void registerCallbacks(SseInfo sseInfo) {
        SseEmitter emitter = sseInfo.getEmitter();
        // Completion, timeout and error each drop only this entry and never call complete, because
        // the emitter is already finishing.
        emitter.onCompletion(() -> removeSseIfMatch(sseInfo.getSseId(), sseInfo, false));
        emitter.onTimeout(() -> removeSseIfMatch(sseInfo.getSseId(), sseInfo, false));
        emitter.onError(ex -> removeSseIfMatch(sseInfo.getSseId(), sseInfo, false));
    }

    /**
     * The get rejects a missing or different entry, and remove(key, value) makes the removal
     * atomic, so when two callers race only one gets true. Example: stream A is replaced by B
     * under id x; A's completion callback passes A, finds B, returns false and leaves B mapped.
     */
    private boolean removeSseIfMatch(String sseId, SseInfo expectedSseInfo, boolean completeEmitter) {
        SseInfo currentSseInfo = sseMap.get(sseId);
        if (currentSseInfo == null || (expectedSseInfo != null && currentSseInfo != expectedSseInfo)) {
            return false;
        }

        if (!sseMap.remove(sseId, currentSseInfo)) {
            return false;
        }

        if (completeEmitter) {
            try {
                // Completing after the removal means the resulting onCompletion callback finds no
                // match and does nothing.
                currentSseInfo.getEmitter().complete();
            } catch (Exception e) {
                log.error("complete sse error: {}", sseId);
            }
        }
        return true;
    }

    @Async
    @EventListener
    public void onDeviceDataChanged(DeviceDataChangedEvent deviceDataChangedEvent) {
        if (ObjectUtil.isEmpty(sseMap)) {
            return;
        }
        String deviceId = deviceDataChangedEvent.getDeviceData().getAssetDeviceDao().getId();
        List<SseInfo> sseInfoList = new ArrayList<>();
        // Iterates the live view of the concurrent map; entries added or removed during the loop
        // may or may not be seen.
        for (SseInfo sseInfo : sseMap.values()) {
            if (ObjectUtil.isNotEmpty(sseInfo.getDeviceIds())) {
                if (sseInfo.getDeviceIds().contains(deviceId)) {
                    sseInfoList.add(sseInfo);
                }
            } else {
                // Unfiltered entries use their group's device list, fetched once per entry, so N
                // unfiltered streams mean N lookups per event.
                List<String> devices = deviceAndUserManager.getDevicesByUserGroup(sseInfo.getUserGroupId());
                if (ObjectUtil.isNotEmpty(devices) && devices.contains(deviceId)) {
                    sseInfoList.add(sseInfo);
                }
            }
        }
        if (ObjectUtil.isEmpty(sseInfoList)) {
            return;
        }
        // The payload carries only the flag, not the changed device data.
        JSONObject data = new JSONObject();
        data.set("needRefresh", true);
        sseSender.sendToAll(sseInfoList, data);
    }
}
