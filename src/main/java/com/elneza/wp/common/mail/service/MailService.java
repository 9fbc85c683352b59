package com.elneza.wp.common.mail.service;

import com.elneza.wp.common.mail.properties.SmtpSetting;

import java.util.Map;

/**
 * Mail service interface, which is used to send email to others.
 *
 */
public interface MailService {

    /**
     * Mail send.
     *
     * @param to      Sendee
     * @param subject Email title
     * @param content Email body content
     */
    void sendTextMail(String to, String subject, String content);

    /**
     * Overload that also receives an SMTP setting for this send.
     */
    void sendTextMail(String to, String subject, String content, SmtpSetting smtpSetting);

    /**
     * Email send a multiple sendee html email.
     *
     * @param tryToAsync Try to send it asynchronously.
     * @param to         Sendee
     * @param subject    Email subject
     * @param content    Email body content
     */
    void sendHtmlMail(boolean tryToAsync, String[] to, String subject, String content);

    /**
     * Send mail using template.
     *
     * @param to       Sendee
     * @param subject  Email title
     * @param params   The parameter set needed in the template
     * @param template Template name
     */
    void sendTemplateMail(String to, String subject, Map<String, Object> params, String template);

    /**
     * SendMailByAttachMail
     *
     * @param to            Sendee
     * @param subject       Email title
     * @param stringObjectMap The parameter set needed in the template
     * @param text          Email body content
     * @param filePaths     Email attachment
     */
    void sendAttachMail(String to, String subject, Map<String, Object> stringObjectMap, String text, String filePaths);

    /**
     * 测试邮件服务器连接
     */
    void testConnection();

    /**
     * 测试邮件服务器连接
     *
     * @param smtpSetting 邮件服务配置
     */
    void testConnection(SmtpSetting smtpSetting);

}
