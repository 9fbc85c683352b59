/*
 * Sends plain text, HTML, templated and attachment mail through the inherited sendMailTemplate,
 * each method passing a callback that fills in the message helper. Only sendHtmlMail passes on the
 * caller's tryToAsync flag; every other method passes false. One sendTextMail overload also
 * forwards a caller-supplied SmtpSetting, and an SmtpUpdatedEvent triggers clearCache.
 */
package com.elneza.wp.common.mail.service;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.StrUtil;

import com.elneza.wp.common.api.config.SysConfigApi;
import com.elneza.wp.common.mail.event.SmtpUpdatedEvent;
import com.elneza.wp.common.mail.properties.SmtpSetting;

import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMultipart;

import java.io.File;
import java.util.Map;

import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Service;
import org.springframework.util.function.ThrowingConsumer;

/**
 * Mail service on the SMTP setting stored in the system config.
 */
@Service
public class MailSender extends AbstractMailService {

    public MailSender(SysConfigApi sysConfigApi) {
        super(sysConfigApi);
    }

    /**
     * Drops the cached sender so the next send reads the SMTP setting again.
     */
    @EventListener(SmtpUpdatedEvent.class)
    public void init() {
        clearCache();
    }

    @Override
    public void sendTextMail(String to, String subject, String content) {
        // ThrowingConsumer.of wraps the lambda so that checked messaging exceptions from the
        // helper's setters are rethrown as unchecked exceptions.
        sendMailTemplate(false, ThrowingConsumer.of(messageHelper -> {
            messageHelper.setSubject(subject);
            messageHelper.setTo(to);
            messageHelper.setText(content);
        }));
    }

    @Override
    public void sendTextMail(String to, String subject, String content, SmtpSetting smtpSetting) {
        // Builds the same plain-text message as above but passes the caller's SmtpSetting through
        // to sendMailTemplate.
        sendMailTemplate(false, ThrowingConsumer.of(messageHelper -> {
            messageHelper.setSubject(subject);
            messageHelper.setTo(to);
            messageHelper.setText(content);
        }), smtpSetting);
    }

    @Override
    public void sendHtmlMail(boolean tryToAsync, String[] to, String subject, String content) {
        sendMailTemplate(tryToAsync, ThrowingConsumer.of(messageHelper -> {
            messageHelper.setSubject(subject);
            messageHelper.setTo(to);
            // The true flag marks the body as HTML.
            messageHelper.setText(content, true);
        }));
    }

    @Override
    public void sendTemplateMail(String to, String subject, Map<String, Object> params, String template) {
        sendMailTemplate(false, ThrowingConsumer.of(messageHelper -> {
            messageHelper.setSubject(subject);
            messageHelper.setTo(to);
            // StrUtil.format fills {key} placeholders from the map, so "Code {code}" with code=42
            // becomes "Code 42", which is then sent as HTML.
            messageHelper.setText(StrUtil.format(template, params), true);
        }));
    }

    @Override
    public void sendAttachMail(String to, String subject, Map<String, Object> stringObjectMap, String text, String filePaths) {
        sendMailTemplate(false, ThrowingConsumer.of(messageHelper -> {
            messageHelper.setSubject(subject);
            messageHelper.setTo(to);
            // The HTML body and every attachment are gathered into one multipart, which replaces
            // the message content at the end.
            MimeMultipart multipart = new MimeMultipart();
            MimeBodyPart textPart = new MimeBodyPart();
            textPart.setText(StrUtil.format(text, stringObjectMap), "UTF-8", "html");
            multipart.addBodyPart(textPart);
            // Paths are split on commas and trimmed, so "a.txt, b.pdf" becomes two file
            // attachments.
            for (String filePath : StrUtil.splitTrim(filePaths, ',')) {
                File file = FileUtil.file(filePath);
                MimeBodyPart filePart = new MimeBodyPart();
                filePart.attachFile(file);
                multipart.addBodyPart(filePart);
            }
            messageHelper.getMimeMessage().setContent(multipart);
        }));
    }
}
