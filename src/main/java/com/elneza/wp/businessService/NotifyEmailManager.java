/*
 * Turns notification events into HTML emails and records every send attempt. Each listener builds
 * a subject and body, splits the recipient string on commas, sends through the mail sender, and
 * then publishes a notification log record with a success or failure status. The validation-code
 * listener runs on the publisher's thread, and the others run on the notificationTaskExecutor
 * pool. Failures are rethrown in every listener except eventNotify, where one failing language
 * group does not stop the others.
 */
package com.elneza.wp.businessService;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.extra.spring.SpringUtil;

import com.elneza.wp.bean.entity.NotificationLogDao;
import com.elneza.wp.bean.entity.UserDao;
import com.elneza.wp.bean.event.notification.CustomEmailNotificationEvent;
import com.elneza.wp.bean.event.notification.EventNotifyEvent;
import com.elneza.wp.bean.event.notification.ValidationCodeEmailEvent;
import com.elneza.wp.bean.event.user.ReInitialPasswordEvent;
import com.elneza.wp.utils.MailHtml;
import com.elneza.wp.common.core.constant.LogConstants;
import com.elneza.wp.common.core.constant.ups.EventState;
import com.elneza.wp.common.core.enums.NotificationType;
import com.elneza.wp.common.core.utils.CacheUtils;
import com.elneza.wp.common.core.utils.ListUtil;
import com.elneza.wp.common.core.utils.MessageUtils;
import com.elneza.wp.common.mail.service.MailSender;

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
public class NotifyEmailManager {

    private final MailSender mailService;


    @EventListener
    public void sendValidationCodeEmail(ValidationCodeEmailEvent validationCodeEmailEvent) {

        String lang = validationCodeEmailEvent.getLang();

        String subject = MessageUtils.getMessage(lang, "forgot.password.validation.code.subject", new Object[0]);

        String content = MailHtml.getValidationCodeEmail(validationCodeEmailEvent.getCode(), lang);

        String to = validationCodeEmailEvent.getTo();

        // The recipient string may hold several comma-separated addresses, and all of them get
        // this one message.
        String[] toAddresses = to.split(",");

        try {

            mailService.sendHtmlMail(false, toAddresses, subject, content);

            saveNotificationLog(NotificationType.email.name(), to, content, LogConstants.SUCCESS, "");

            // Set only after a successful send, with a timeout value of 60000, so a failed attempt
            // leaves no flag; the key uses the whole unsplit recipient string.
            CacheUtils.setCacheObject("email_forgot_pwd_sent:" + to, "true", 60000L);

        } catch (Exception e) {

            // The failure is logged before it is rethrown, so the record exists even though the
            // exception escapes.
            saveNotificationLog(NotificationType.email.name(), to, content, LogConstants.FAIL, e.getMessage());

            throw e;
        }
    }


    /**
     * Runs on the notificationTaskExecutor pool, so the rethrown exception goes to that executor's
     * handling, not to the publisher.
     */
    @Async("notificationTaskExecutor")
    @EventListener
    public void sendReInitialPasswordEmail(ReInitialPasswordEvent reInitialPasswordEvent) {

        String subject = MessageUtils.getMessage(reInitialPasswordEvent.getUserLanguage(), "user.reinitial.password.email.title", new Object[0]);

        String content = MailHtml.initialPasswordEmailBody(reInitialPasswordEvent);

        String to = reInitialPasswordEvent.getEmail();

        String[] toAddresses = to.split(",");

        try {

            mailService.sendHtmlMail(false, toAddresses, subject, content);

            saveNotificationLog(NotificationType.email.name(), to, content, LogConstants.SUCCESS, "");

        } catch (Exception e) {

            saveNotificationLog(NotificationType.email.name(), to, content, LogConstants.FAIL, e.getMessage());

            throw e;
        }
    }


    @Async("notificationTaskExecutor")
    @EventListener
    public void eventNotify(EventNotifyEvent eventNotifyEvent) {

        if (Objects.isNull(eventNotifyEvent)) return;

        List<UserDao> emailUserList = eventNotifyEvent.getEmailUserList();

        // A null or empty recipient list means there is nothing to send and nothing to log.
        if (CollectionUtil.isEmpty(emailUserList)) return;

        // A missing area gives an empty area name in the body instead of a failure.
        String areaName = Objects.nonNull(eventNotifyEvent.getArea()) ? eventNotifyEvent.getArea().getAreaName() : "";

        List<List<UserDao>> groupedLists = new ArrayList<>();
        // One email per language. Users with no language set are grouped together under an empty
        // key.
        emailUserList.stream().collect(Collectors.groupingBy(user -> Objects.toString(user.getLanguage(), ""), Collectors.toList())).forEach((key, value) -> groupedLists.add(value));

        for (List<UserDao> emailUserGroup : groupedLists) {

            // Grouping put only users with the same language key together, so the first user's
            // value stands for the group; in the empty-key group it may be null or empty, because
            // both map to that key.
            String lang = emailUserGroup.getFirst().getLanguage();

            List<String> emailList = ListUtil.map(emailUserGroup, UserDao::getEmail);

            // The joined string is the log's recipient field, and split on commas it is the send
            // list.
            String to = ListUtil.join(emailList, String::valueOf);

            String[] toAddresses = to.split(",");

            String deviceAlias = eventNotifyEvent.getDevice().getAlias();

            // The regex strips placeholders with an optional leading whitespace, since no
            // arguments are passed to fill them; for example "Input voltage high {0}" becomes
            // "Input voltage high".
            String eventCode = MessageUtils.getMessage(lang, eventNotifyEvent.getEventCode(), new Object[0]).replaceAll("(\\s)?\\{[0-9]+\\}", "");

            String eventStateCode = MessageUtils.getMessage(lang, EventState.fromValue(eventNotifyEvent.getEventState()), new Object[0]);

            // For alias "Rack A", event text "Battery low" and state text "Occurred", the subject
            // is "Rack A Battery low Occurred".
            String subject = deviceAlias + " " + eventCode + " " + eventStateCode;

            String content = MailHtml.getEventMailHtml(
                    lang,
                    deviceAlias,
                    eventNotifyEvent.getDevice().getSerialNumber(),
                    eventNotifyEvent.getDevice().getModel(),
                    eventNotifyEvent.getDevice().getLocation(),
                    eventNotifyEvent.getDevice().getIp(),
                    areaName,
                    eventCode,
                    eventNotifyEvent.getEventTime(),
                    eventStateCode
            ).toString();

            try {

                mailService.sendHtmlMail(false, toAddresses, subject, content);

                saveNotificationLog(NotificationType.email.name(), to, content, LogConstants.SUCCESS, "");

            } catch (Exception e) {

                // The error is logged and recorded but not rethrown, so the remaining language
                // groups are still sent.
                log.error(e.getMessage());

                saveNotificationLog(NotificationType.email.name(), to, content, LogConstants.FAIL, e.getMessage());
            }
        }
    }


    @Async("notificationTaskExecutor")
    @EventListener
    public void customNotify(CustomEmailNotificationEvent customNotificationEvent) {

        String subject = customNotificationEvent.getTitle();

        String content = customNotificationEvent.getContent();

        String to = customNotificationEvent.getTo();

        String[] toAddresses = to.split(",");

        try {

            mailService.sendHtmlMail(false, toAddresses, subject, content);

            saveNotificationLog(NotificationType.email.name(), to, content, LogConstants.SUCCESS, "");

        } catch (Exception e) {

            saveNotificationLog(NotificationType.email.name(), to, content, LogConstants.FAIL, e.getMessage());

            throw e;
        }
    }


    /**
     * Publishes the record as an application event instead of saving it here; remarks hold the
     * exception message on failure and are empty on success.
     */
    private void saveNotificationLog(String notificationType, String to, String content, Integer status, String remarks) {

        NotificationLogDao notificationLogDao = new NotificationLogDao();

        notificationLogDao.setNotificationType(notificationType);

        notificationLogDao.setToName(to);

        notificationLogDao.setRemarks(remarks);

        notificationLogDao.setNotificationContent(content);

        notificationLogDao.setStatus(status);

        SpringUtil.getApplicationContext().publishEvent(notificationLogDao);
    }

}
