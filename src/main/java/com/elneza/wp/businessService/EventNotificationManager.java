/*
 * Turns device history events into notifications: alarm or event sound events, plus one email/SMS
 * notification event for users allowed to see the device's area. Each event is dropped when it has
 * no device ID, is inactive, names an unknown device, or has no user configs for its event code.
 * Otherwise the user configs are split into email, SMS and beep lists, and a sound event is
 * published according to the preference switches. Recipients are then taken from the user groups
 * permitted on the device's area and narrowed per channel by flags, contact details and channel
 * settings. Both listeners run on the "notificationTaskExecutor" pool.
 */
package com.elneza.wp.businessService;

import cn.hutool.core.convert.Convert;
import cn.hutool.extra.spring.SpringUtil;

import com.elneza.wp.bean.entity.AreaDao;
import com.elneza.wp.bean.entity.AssetDeviceDao;
import com.elneza.wp.bean.entity.HistoryEventDao;
import com.elneza.wp.bean.entity.UserDao;
import com.elneza.wp.bean.entity.UserEventConfig;
import com.elneza.wp.bean.event.device.DeviceHistoryEvents;
import com.elneza.wp.bean.event.notification.EventNotifyEvent;
import com.elneza.wp.bean.event.notification.sound.BeepSoundEvent;
import com.elneza.wp.bean.event.notification.sound.EventSoundEvent;
import com.elneza.wp.bean.po.sysconfig.PreferenceSetting;
import com.elneza.wp.bean.po.sysconfig.SmsSetting;
import com.elneza.wp.common.core.constant.ups.EventCode;
import com.elneza.wp.common.core.constant.ups.EventState;
import com.elneza.wp.common.core.enums.SoundType;
import com.elneza.wp.common.core.utils.CollectionUtils2;
import com.elneza.wp.common.core.utils.ListUtil;
import com.elneza.wp.common.core.utils.StringUtil;
import com.elneza.wp.common.mail.properties.SmtpSetting;
import com.elneza.wp.service.AreaPermissionService;
import com.elneza.wp.service.AreaService;
import com.elneza.wp.service.AssetDeviceService;
import com.elneza.wp.service.SysConfigService;
import com.elneza.wp.service.UserEventConfigService;
import com.elneza.wp.service.UserService;
import com.elneza.wp.strategy.context.SoundStrategyContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

/**
 * 通知服务
 **/
@Slf4j
@Service
@RequiredArgsConstructor
public class EventNotificationManager {

    private final AssetDeviceService iAssetDeviceService;
    private final AreaService iAreaService;
    private final AreaPermissionService iAreaPermissionService;
    private final UserService iUserService;
    private final UserEventConfigService iUserEventConfigService;
    private final SysConfigService iSysConfigService;
    private final SoundStrategyContext soundStrategyContext;

    /**
     * Handles a batch of events by calling the single-event overload directly on this instance.
     * That bypasses the Spring proxy, so the items run one after another inside this one async
     * task rather than as separate async tasks.
     */
    @EventListener
    @Async("notificationTaskExecutor")
    public void eventNotify(DeviceHistoryEvents deviceHistoryEvents) {
        if (Objects.isNull(deviceHistoryEvents) || CollectionUtils2.isEmpty(deviceHistoryEvents.getHistoryEventDaoList())) {
            return;
        }
        for (HistoryEventDao historyEventDao : deviceHistoryEvents.getHistoryEventDaoList()) {
            eventNotify(historyEventDao);
        }
    }

    /**
     * 事件通知
     * <p>
     * 1.检查是否存在Email通知用户、Sms通知用户、Sound通知用户
     * 2.检查设备所属区域是否存在对应的属性权限的用户，如不存在则不进行通知
     * 3.根据用户属性给对应的用户发通知
     * 4.检查是否需要蜂鸣声、模拟声
     */
    @EventListener
    @Async("notificationTaskExecutor")
    public void eventNotify(HistoryEventDao historyEventDao) {

        // Without a device ID the event cannot be tied to a device or an area, so it is dropped
        // silently.
        if (StringUtil.isEmpty(historyEventDao.getDeviceId())) {
            return;
        }

        // 事件状态为“不活跃”，则不进行邮件通知
        if (EventState.inactive.matches(historyEventDao.getEventState())) {
            return;
        }

        // 通道失去连接事件，新增通道失去连接时的声音播放
        if (Objects.equals(historyEventDao.getEventCode(), EventCode.CommunicationLost.name())) {
            // Runs for every non-inactive CommunicationLost event before the device lookup. Both
            // sounds therefore play even when the device is unknown or no user has a config for
            // this code.
            soundStrategyContext.playSound(SoundType.BEEP_SOUND);
            soundStrategyContext.playSound(SoundType.EVENT_SOUND);
        }

        // 根据DeviceId获取设备信息
        AssetDeviceDao assetDeviceDao = iAssetDeviceService.getById(historyEventDao.getDeviceId());
        if (Objects.isNull(assetDeviceDao)) {
            return;
        }

        // 查询配置-事件对应的配置用户配置
        List<UserEventConfig> userEventConfigs = iUserEventConfigService.listByEventCode(historyEventDao.getEventCode());
        // No config for this event code means nobody subscribed to it, so neither sound nor
        // messages are produced.
        if (CollectionUtils2.isEmpty(userEventConfigs)) {
            return;
        }
        // A user ID is kept only when its flag is exactly TRUE, so null counts as off. A user
        // flagged for both channels appears in both lists.
        List<String> emailUserIds = ListUtil.map(ListUtil.filter(userEventConfigs, u -> Boolean.TRUE.equals(u.getIsEmailNotify())), UserEventConfig::getUserId);
        List<String> smsUserIds = ListUtil.map(ListUtil.filter(userEventConfigs, u -> Boolean.TRUE.equals(u.getIsSmsNotify())), UserEventConfig::getUserId);

        List<UserEventConfig> beepSoundList = ListUtil.filter(userEventConfigs, x -> Objects.nonNull(x.getIsBeepSound()) && x.getIsBeepSound() && Objects.equals(x.getEventCode(), historyEventDao.getEventCode()));

        // Processing continues if any one list is non-empty. For example, configs with only the
        // beep flag still reach the sound step and the area lookup, but end with no email or SMS
        // recipients.
        if (CollectionUtils2.isEmpty(emailUserIds) && CollectionUtils2.isEmpty(smsUserIds) && CollectionUtils2.isEmpty(beepSoundList)) {
            return;
        }

        // 仅当存在符合条件的用户ID集合时，才将选中状态的通知状态视为有效
        PreferenceSetting preferenceSetting = iSysConfigService.getConfig(PreferenceSetting.class);
        // The alarm-sound switch takes precedence, so with both switches on only the beep event is
        // sent. Both branches receive the beep-flagged configs, so event sound also needs at least
        // one beep-flagged config. Missing preferences skip sound, but messaging continues.
        if (Objects.nonNull(preferenceSetting)) {
            if (Objects.nonNull(preferenceSetting.getEnableAlarmSound()) && preferenceSetting.getEnableAlarmSound()) { //判断实时声音开关是否选中[报警声音播放]
                log.debug("trigger beep sound logic.");
                //事件的活跃状态才能去播放实时声音和模拟声音，服务才要去判断active和released状态
                publishBeepSoundEvent(beepSoundList, historyEventDao);
            } else if (Objects.nonNull(preferenceSetting.getEnableEventSound()) && preferenceSetting.getEnableEventSound()) {//判断模拟声音开关是否选中[事件声音播放]
                log.debug("trigger event sound logic.");
                //事件的活跃状态才能去播放实时声音和模拟声音，服务才要去判断active和released状态
                publishEventSoundEvent(beepSoundList, historyEventDao, assetDeviceDao.getAreaId());
            }
        }

        // Only the device's own area ID goes into the permission lookup.
        List<String> areaIds = new ArrayList<>();
        areaIds.add(assetDeviceDao.getAreaId());

        // 查询设备所属区域是否存在对应的属性权限的用户，如不存在则不进行通知
        List<String> userGroupIdList = iAreaPermissionService.listUserGroupIdsByAreaIds(areaIds);
        // Sound has already been published by this point, so an area with no permitted groups
        // still plays sound and only skips the messages.
        if (CollectionUtils2.isEmpty(userGroupIdList)) {
            return;
        }

        // 获取用户信息(邮箱+手机)
        List<UserDao> userDao = iUserService.getUserList(userGroupIdList);

        if (CollectionUtils2.isEmpty(userDao)) {
            return;
        }
        String defaultLanguage = iSysConfigService.getDefaultLanguage();
        // Fills a blank language in place on the fetched users with the system default, so every
        // recipient attached to the event carries a language.
        userDao.forEach(user -> {
            if (StringUtil.isBlank(user.getLanguage())) {
                user.setLanguage(defaultLanguage);
            }
        });

        // 装配邮件和短信对象
        EventNotifyEvent notifyEvent = new EventNotifyEvent();
        notifyEvent.setEventState(historyEventDao.getEventState());
        notifyEvent.setEventCode(historyEventDao.getEventCode());
        notifyEvent.setDevice(assetDeviceDao);

        // 查询所属区域信息
        AreaDao areaDao = iAreaService.getById(assetDeviceDao.getAreaId());
        // A missing area leaves the event's area unset; the notification still goes ahead.
        if (Objects.nonNull(areaDao)) {
            notifyEvent.setArea(areaDao);
        }
        // Active events take the start time and released events take the end time. Any other
        // non-inactive state leaves eventTime unset.
        if (Objects.equals(historyEventDao.getEventState(), EventState.active.getValue())) {
            notifyEvent.setEventTime(historyEventDao.getStartTime());
        }
        if (Objects.equals(historyEventDao.getEventState(), EventState.released.getValue())) {
            notifyEvent.setEventTime(historyEventDao.getEndTime());
        }

        // 判断[用户配置]中的用户ID，是否被选中
        if (CollectionUtils2.isNotEmpty(emailUserIds)) {
            // A recipient must be enabled, have a non-blank email and be in emailUserIds. A
            // flagged user outside the area's groups is excluded because only userDao is searched.
            List<UserDao> collect = ListUtil.filter(userDao, u -> StringUtil.isNotBlank(u.getEmail()) && u.getIsEnabled() && emailUserIds.contains(u.getId()));

            if (CollectionUtils2.isNotEmpty(collect)) {
                // 进入邮箱服务
                SmtpSetting setting = iSysConfigService.getConfig(SmtpSetting.class);
                // Email recipients are attached only when an SMTP setting exists and is enabled;
                // otherwise the email list stays unset.
                boolean check = Objects.nonNull(setting) && Boolean.TRUE.equals(setting.getEnabled());
                if(check){
                    notifyEvent.setEmailUserList(collect);
                }
            }

        }

        if (CollectionUtils2.isNotEmpty(smsUserIds)) {
            List<UserDao> collect = ListUtil.filter(userDao, u -> StringUtil.isNotBlank(u.getPhone()) && u.getIsEnabled() && smsUserIds.contains(u.getId()));

            if (CollectionUtils2.isNotEmpty(collect)) {
                // 进入短信服务
                SmsSetting setting = iSysConfigService.getConfig(SmsSetting.class);
                // SMS needs a COM port that is neither blank nor the literal "none".
                boolean check = Objects.nonNull(setting) && StringUtil.isNotBlank(setting.getComPort()) && ! "none".equals(setting.getComPort());
                if(check) {
                    notifyEvent.setSmsUserList(collect);
                }
            }
        }

        // The event is published only when at least one channel ended up with recipients.
        if (CollectionUtils2.isNotEmpty(notifyEvent.getEmailUserList()) || CollectionUtils2.isNotEmpty(notifyEvent.getSmsUserList())) {
            SpringUtil.getApplicationContext().publishEvent(notifyEvent);
        }

    }

    /**
     * Publishes a beep event carrying the event code, device ID and state. An empty config list is
     * logged at info level and skipped, and inactive events are rejected again here.
     */
    private void publishBeepSoundEvent(List<UserEventConfig> beepSoundList, HistoryEventDao historyEventDao) {
        if(CollectionUtils2.isEmpty(beepSoundList)){
            log.info("beep sound event config is empty.");
            return;
        }
        if(EventState.inactive.matches(historyEventDao.getEventState())){
            return;
        }
        BeepSoundEvent event = new BeepSoundEvent();
        event.setEventCode(historyEventDao.getEventCode());
        event.setDeviceId(historyEventDao.getDeviceId());
        event.setEventState(historyEventDao.getEventState());
        SpringUtil.publishEvent(event);
    }

    /**
     * Same guards as the beep path, but the event also carries the area ID, and its code field is
     * set from the history event's ID via Convert.toStr.
     */
    private void publishEventSoundEvent(List<UserEventConfig> eventSoundList, HistoryEventDao historyEventDao, String areaId) {
        if(CollectionUtils2.isEmpty(eventSoundList)){
            log.info("event sound event config is empty.");
            return;
        }
        if(EventState.inactive.matches(historyEventDao.getEventState())){
            return;
        }
        EventSoundEvent event = new EventSoundEvent();
        event.setEventCode(Convert.toStr(historyEventDao.getEventId()));
        event.setAreaId(areaId);
        event.setDeviceId(historyEventDao.getDeviceId());
        event.setEventState(historyEventDao.getEventState());
        SpringUtil.publishEvent(event);
    }
}
