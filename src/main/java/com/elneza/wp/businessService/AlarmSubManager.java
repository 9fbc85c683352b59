/*
 * Keeps up to five server-sent-event subscriptions keyed by sseId and pushes active alarm events,
 * shutdown warnings and script executions to them. subscribe replaces any entry for the same id,
 * binds emitter callbacks, stores a per-subscriber popup flag and starts a heartbeat. Every
 * removal, whether from unsubscribe, a send error or an emitter callback, goes through removeSse,
 * whose identity check stops a late callback from dropping a newer subscription under the same id.
 * The event listeners run asynchronously: device alarms are built once per subscriber language,
 * and getReceivers filters subscribers by the global popup preference and each one's ignore flag.
 */
package com.elneza.wp.businessService;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.elneza.wp.bean.entity.HistoryEventDao;
import com.elneza.wp.bean.entity.UserDao;
import com.elneza.wp.bean.event.device.DeviceHistoryEvents;
import com.elneza.wp.bean.event.shutdown.ShutdownWarningEvent;
import com.elneza.wp.bean.po.sysconfig.PreferenceSetting;
import com.elneza.wp.bean.vo.history.PopupWarningDataVo;
import com.elneza.wp.common.core.constant.ups.EventLevel;
import com.elneza.wp.common.core.constant.ups.EventState;
import com.elneza.wp.common.core.exception.CustomException;
import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.common.core.utils.CollectionUtils2;
import com.elneza.wp.common.core.utils.ListUtil;
import com.elneza.wp.common.sse.event.SseSendErrorEvent;
import com.elneza.wp.common.sse.model.SseInfo;
import com.elneza.wp.common.sse.service.SseSender;
import com.elneza.wp.common.ssh.event.ExeScriptEvent;
import com.elneza.wp.mapper.UserMapper;
import com.elneza.wp.service.SysConfigService;
import com.elneza.wp.utils.WarningDataUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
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
public class AlarmSubManager {
    private final SseSender sseSender;
    private final SysConfigService iSysConfigService;
    private final UserMapper userMapper;

    /**
     * Maps sseId to the live subscription; it is written only by subscribe and emptied only by
     * removeSse, and its size is the connection limit.
     */
    private final Map<String, SseInfo> sseMap = new ConcurrentHashMap<>();
    /**
     * 是否忽略弹窗设置
     */
    private final Map<String, Boolean> ignoreAlarmPopupSettingMap = new ConcurrentHashMap<>();
    private String lang;

    public SseEmitter subscribe(String sseId, Boolean ignoreAlarmPopupSetting, String language) {
        // The count still includes an existing entry for this sseId, so re-subscribing while five
        // are held is rejected rather than replacing it.
        if (sseMap.size() >= 5) {
            throw new CustomException(ResultCode.COMMON_EXCEED_MAX_CONNECTION);
        }
        // unsubscribe sseId first if exist
        unsubscribe(sseId);
        // A negative timeout is passed to the servlet async context, where zero or less means it
        // never expires, so the emitter ends only through completion or error.
        SseEmitter sseEmitter = new SseEmitter(-1L);
        SseInfo sseInfo = new SseInfo();
        sseInfo.setSseId(sseId);
        sseInfo.setLanguage(language);
        sseInfo.setEmitter(sseEmitter);
        // configure callbacks
        bindEmitterCallbacks(sseInfo);
        sseMap.put(sseId, sseInfo);
        // A missing flag is stored as FALSE, so the subscriber follows the global popup preference
        // in getReceivers.
        ignoreAlarmPopupSettingMap.put(sseId, ObjectUtil.isEmpty(ignoreAlarmPopupSetting) ? Boolean.FALSE : ignoreAlarmPopupSetting);
        // The heartbeat condition stays true only while this same SseInfo is still mapped to the
        // id; removal or replacement makes it false.
        sseSender.startHeartbeat(sseInfo, () -> sseMap.get(sseId) == sseInfo);
        return sseEmitter;
    }

    /**
     * Passing no expected instance removes whatever is mapped to the id and completes its emitter;
     * returns false when nothing was subscribed.
     */
    public boolean unsubscribe(String sseId) {
        return removeSse(sseId, null, true);
    }

    @Async
    @EventListener
    public void onError(SseSendErrorEvent sseSendErrorEvent) {
        SseInfo sseInfo = sseSendErrorEvent.getSseInfo();
        // Removal happens only if the failing SseInfo is still the registered one, so the log line
        // marks an actual removal.
        if (removeSse(sseInfo.getSseId(), sseInfo, false)) {
            log.error("SSE alarm sub sent error and was removed. sseId:{}", sseInfo.getSseId());
        }
    }

    private void bindEmitterCallbacks(SseInfo sseInfo) {
        SseEmitter sseEmitter = sseInfo.getEmitter();
        // These paths pass false because the emitter is already finishing, so completing it again
        // is not attempted.
        sseEmitter.onCompletion(() -> removeSse(sseInfo.getSseId(), sseInfo, false));
        sseEmitter.onTimeout(() -> removeSse(sseInfo.getSseId(), sseInfo, false));
        sseEmitter.onError(e -> removeSse(sseInfo.getSseId(), sseInfo, false));
    }

    /**
     * Returns true only for the call that actually removed the entry. Example: unsubscribe and an
     * error callback racing on the same id both pass the first check, but only one wins the
     * conditional remove.
     */
    private boolean removeSse(String sseId, SseInfo expected, boolean completeEmitter) {
        SseInfo sseInfo = sseMap.get(sseId);
        if (sseInfo == null || (expected != null && sseInfo != expected)) {
            return false;
        }
        // The two-argument remove succeeds only if the value is still sseInfo, which makes the
        // removal atomic against concurrent callers.
        if (!sseMap.remove(sseId, sseInfo)) {
            return false;
        }
        ignoreAlarmPopupSettingMap.remove(sseId);
        if (completeEmitter) {
            try {
                sseInfo.getEmitter().complete();
            } catch (Exception ce) {
                log.error("complete alarm sub sse error: {}", sseId);
            }
        }
        return true;
    }

    @Async
    @EventListener
    public void OnHistoryEventsOccur(DeviceHistoryEvents historyEvents) {
        if (historyEvents == null || CollectionUtils2.isEmpty(historyEvents.getHistoryEventDaoList())) {
            return;
        }
        for (HistoryEventDao historyEventDao : historyEvents.getHistoryEventDaoList()) {
            onDeviceEventOccur(historyEventDao);
        }
    }

    @Async
    @EventListener
    public void onDeviceEventOccur(HistoryEventDao historyEventDao) {
        try {
            // Only active events at or above the general-alarm level are pushed. A null state or
            // level throws and ends in the catch below.
            if (ObjectUtil.isEmpty(sseMap) ||
                    historyEventDao.getEventState().intValue() != EventState.active.getValue().intValue() ||
                    historyEventDao.getEventLevel().intValue() < EventLevel.GeneralAlarm.getLevel().intValue()) {
                return;
            }
            List<SseInfo> receivers = getReceivers();
            if (ObjectUtil.isEmpty(receivers)) {
                return;
            }
            // Grouping by language builds one payload per language. Example: subscribers in "en",
            // "en" and "de" give two payloads, with the "en" one sent to both English subscribers.
            Map<String, List<SseInfo>> sseIdGroup = ListUtil.groupBy(receivers, SseInfo::getLanguage);
            for (String language : sseIdGroup.keySet()) {
                List<SseInfo> notifySseInfos = sseIdGroup.get(language);
                PopupWarningDataVo popUpWarningData = WarningDataUtils.getWarningDataFromEvent(historyEventDao, language);
                JSONObject eventObj = new JSONObject();
                eventObj.set("deviceEvent", popUpWarningData);
                sseSender.sendToAll(notifySseInfos, eventObj);
            }
        } catch (Exception e) {
            // Failures are only logged, since an async listener has no caller to receive them.
            log.error("send alarm sub sse error: " + e.getMessage());
        }
    }

    /**
     * Example: with popup alarms disabled, a subscriber whose ignore flag is true is kept and one
     * with false is dropped. With popups enabled, both are kept.
     */
    private List<SseInfo> getReceivers() {
        // 获取弹窗设置
        PreferenceSetting preferenceSetting = iSysConfigService.getConfig(PreferenceSetting.class);
        boolean allowPopupAlarm = false;
        // A null preference counts as disabled.
        if (ObjectUtil.isNotEmpty(preferenceSetting.getAllowPopupAlarm()) && preferenceSetting.getAllowPopupAlarm()) {
            allowPopupAlarm = true;
        }

        List<SseInfo> receivers = new ArrayList<>();
        for (SseInfo sseInfo : sseMap.values()) {
            // 如果该用户忽略弹窗提醒设置，则直接添加进 receivers
            Boolean ignoreAlarmPopupSetting = ignoreAlarmPopupSettingMap.get(sseInfo.getSseId());
            if (ObjectUtil.isNotEmpty(ignoreAlarmPopupSetting) && ignoreAlarmPopupSetting) {
                receivers.add(sseInfo);
                continue;
            }
            // 不忽略弹窗提醒设置的用户添加进 receivers 取决于是否开启了弹窗，
            // 如果启用了弹出警报，则所有未在弹窗设置中忽略警报的用户都将获得通知。
            if (allowPopupAlarm) {
                receivers.add(sseInfo);
            }
        }
        return receivers;
    }

    @Async
    @EventListener
    public void onShutdownWarningEventOccur(ShutdownWarningEvent shutdownWarningEvent) {
        try {
            log.info("关机警告推送：" + JSONUtil.toJsonStr(shutdownWarningEvent));
            if (ObjectUtil.isEmpty(sseMap)) {
                log.info("取消关机警告推送，因为sseMap为空");
                return;
            }
            // Uses the same receiver filter as device alarms, but sends one language-independent
            // payload.
            List<SseInfo> receivers = getReceivers();
            if (ObjectUtil.isEmpty(receivers)) {
                log.info("取消关机警告推送，因为receivers为空");
                return;
            }
            JSONObject eventObj = new JSONObject();
            eventObj.set("shutdownWarning", shutdownWarningEvent);
            sseSender.sendToAll(receivers, eventObj);
            log.info("关机警告已推送");
        } catch (Exception e) {
            log.error("关机警告推送失败");
            log.error("send shutdown warning sub sse error: " + e.getMessage());
        }
    }

    @Async
    @EventListener
    public void onExeScriptEventOccur(ExeScriptEvent exeScriptEvent) {
        try {
            if (CollectionUtil.isEmpty(sseMap)) {
                return;
            }
            // Copies the current values; script events go to every subscriber regardless of popup
            // settings.
            ArrayList<SseInfo> receivers = new ArrayList<>(sseMap.values());
            if (ObjectUtil.isEmpty(receivers)) {
                return;
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.set("exeScript", exeScriptEvent);
            sseSender.sendToAll(receivers, jsonObject);
        } catch (Exception e) {
            log.error("send alarm sub sse error: " + e.getMessage());
        }
    }

    /**
     * Caches the language of the user fetched by a fixed id. If no user is found, lang stays null
     * and the lookup repeats on the next call.
     */
    private String getLang() {
        if (Objects.isNull(lang)) {
            UserDao userDao = userMapper.selectById("00000000-0000-0000-0000-000000000000");
            if (Objects.nonNull(userDao)) {
                lang = userDao.getLanguage();
            }
        }
        return lang;
    }

}
