/*
 * Sends SMS messages for validation codes, device events and custom notifications, and records
 * each attempt as an sms-type notification log event. The validation-code path runs on the
 * publisher's thread. It throws a CustomException carrying the result code when the sender does
 * not report SUCCESS. The event and custom paths run on the notificationTaskExecutor pool. They
 * hand messages to the sender's asynchronous API and write the log from its callback once a result
 * code arrives.
 */
package com.elneza.wp.businessService;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.extra.spring.SpringUtil;

import com.elneza.wp.bean.entity.NotificationLogDao;
import com.elneza.wp.bean.entity.UserDao;
import com.elneza.wp.bean.event.notification.CustomSmsNotificationEvent;
import com.elneza.wp.bean.event.notification.EventNotifyEvent;
import com.elneza.wp.bean.event.notification.ValidationCodeSmsEvent;
import com.elneza.wp.common.core.constant.LogConstants;
import com.elneza.wp.common.core.constant.ups.EventState;
import com.elneza.wp.common.core.enums.NotificationType;
import com.elneza.wp.common.core.exception.CustomException;
import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.common.core.utils.CacheUtils;
import com.elneza.wp.common.core.utils.DateTimeUtils;
import com.elneza.wp.common.core.utils.ListUtil;
import com.elneza.wp.common.core.utils.MessageUtils;
import com.elneza.wp.common.sms.model.SmsSendInfo;
import com.elneza.wp.common.sms.service.SmsSender;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

@Service
@Slf4j
@RequiredArgsConstructor
public class NotifySmsManager {

    private final SmsSender smsSender;


    @EventListener
    public void sendValidationCodeBySms(ValidationCodeSmsEvent validationCodeSmsEvent) {

        String lang = validationCodeSmsEvent.getLang();

        String to = validationCodeSmsEvent.getTo();

        // The code is passed as a message argument so the localized template fills it in, unlike
        // the event texts below, which are resolved with no arguments.
        String content = MessageUtils.getMessage(lang, "forgot.password.validation.code.content.sms", new Object[]{validationCodeSmsEvent.getCode()});

        ResultCode smsSendResult = smsSender.send(new SmsSendInfo(to, content));

        Integer status = LogConstants.FAIL;

        String remarks = smsSendResult.getMessage();

        if (smsSendResult.equals(ResultCode.SUCCESS)) {

            status = LogConstants.SUCCESS;

            // Marks the recipient as recently sent, with a timeout value of 60000, only when the
            // send succeeded.
            CacheUtils.setCacheObject("sms_forgot_pwd_sent:" + to, "true", 60000L);
        }

        // save notification log
        saveNotificationLog(to, content, status, remarks);

        // Checked after logging, so a failed send is still recorded before the exception reaches
        // the publisher.
        if (!smsSendResult.equals(ResultCode.SUCCESS)) {
            throw new CustomException(smsSendResult);
        }
    }


    @Async("notificationTaskExecutor")
    @EventListener
    public void eventNotify(EventNotifyEvent eventNotifyEvent) {

        if (Objects.isNull(eventNotifyEvent)) return;

        List<UserDao> smsUserList = eventNotifyEvent.getSmsUserList();

        if (CollectionUtil.isEmpty(smsUserList)) return;

        List<List<UserDao>> groupedLists = new ArrayList<>();
        // Users with no language set are grouped together under an empty key.
        smsUserList.stream().collect(Collectors.groupingBy(user -> Objects.toString(user.getLanguage(), ""), Collectors.toList())).forEach((key, value) -> groupedLists.add(value));

        // the sms lists is group by language

        for (List<UserDao> smsUserGroup : groupedLists) {

            // The first user's language stands for the group because grouping put only users with
            // the same key together; null and empty languages share one group.
            String lang = smsUserGroup.getFirst().getLanguage();

            List<String> phoneList = ListUtil.map(smsUserGroup, UserDao::getPhone);

            String to = ListUtil.join(phoneList, String::valueOf);

            // The message is comma separated: the alias, the event text with placeholders such as
            // " {0}" removed, the localized state, and then the formatted event time.
            String content = eventNotifyEvent.getDevice().getAlias() + ","
                    + MessageUtils.getMessage(lang, eventNotifyEvent.getEventCode(), new Object[0]).replaceAll("(\\s)?\\{[0-9]+\\}", "") + ","
                    + MessageUtils.getMessage(lang, EventState.fromValue(eventNotifyEvent.getEventState()), new Object[0]) + ","
                    + formatEventTime(eventNotifyEvent.getEventTime());


            // The callback captures this iteration's to and content, so each group's log record
            // matches its own message; the log is written when the sender invokes the callback,
            // not when this method returns.
            smsSender.sendAsync(
                    new SmsSendInfo(to, content),
                    resultCode -> {

                        Integer status = LogConstants.FAIL;

                        String remarks = resultCode.getMessage();

                        if (resultCode.equals(ResultCode.SUCCESS)) {

                            status = LogConstants.SUCCESS;
                        }

                        // save notification log
                        saveNotificationLog(to, content, status, remarks);
                    }
            );
        }
    }


    @Async("notificationTaskExecutor")
    @EventListener
    public void customNotify(CustomSmsNotificationEvent customNotificationEvent) {

        String content = customNotificationEvent.getContent();

        String to = customNotificationEvent.getTo();

        // The content and recipient come unchanged from the event, and the log is written from the
        // send callback.
        smsSender.sendAsync(
                new SmsSendInfo(to, content),
                resultCode -> {

                    Integer status = LogConstants.FAIL;

                    String remarks = resultCode.getMessage();

                    if (resultCode.equals(ResultCode.SUCCESS)) {

                        status = LogConstants.SUCCESS;
                    }

                    // save notification log
                    saveNotificationLog(to, content, status, remarks);
                }
        );
    }


    /**
     * Includes the year only for December and January events. For example, a January event renders
     * as yyyy-MM-dd HH:mm:ss and a June event as MM-dd HH:mm:ss. A null time gives an empty
     * string, which leaves the message ending in a comma.
     */
    private String formatEventTime(LocalDateTime eventTime) {

        if (Objects.isNull(eventTime)) {
            return "";
        }

        int month = eventTime.getMonthValue();

        return (month == 12 || month == 1)
                ? DateTimeUtils.format(eventTime, "yyyy-MM-dd HH:mm:ss")
                : DateTimeUtils.format(eventTime, "MM-dd HH:mm:ss");
    }


    /**
     * Fixes the type to sms and publishes the record as an application event instead of saving it
     * here.
     */
    private void saveNotificationLog(String to, String content, Integer status, String remarks) {

        NotificationLogDao notificationLogDao = new NotificationLogDao();

        notificationLogDao.setNotificationType(NotificationType.sms.name());

        notificationLogDao.setToName(to);

        notificationLogDao.setRemarks(remarks);

        notificationLogDao.setNotificationContent(content);

        notificationLogDao.setStatus(status);

        SpringUtil.getApplicationContext().publishEvent(notificationLogDao);
    }

}
