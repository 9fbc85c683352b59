/*
 * Builds HTML mail bodies for three messages: a password-reset validation code, a device event
 * alert and a re-initialized password notice. Each body is made of localized message lines in the
 * given language, separated by <br/>. Each ends with the same footer: two blank lines, the server
 * IP list line and, when the host name is not blank, a host name line. Device and user field
 * values go through escapeHtml before insertion. Localized text, IPs and the host name are
 * appended unchanged.
 */
package com.elneza.wp.utils;

import cn.hutool.core.util.EscapeUtil;

import com.elneza.wp.bean.event.user.ReInitialPasswordEvent;
import com.elneza.wp.common.core.utils.DateUtils;
import com.elneza.wp.common.core.utils.MessageUtils;
import com.elneza.wp.common.core.utils.StrUtils;
import com.elneza.wp.common.core.utils.ip.IpUtils;

import java.time.LocalDateTime;

public class MailHtml {
    /**
     * Null passes through as null, and StringBuilder.append writes a null as the four characters
     * null.
     */
    private static String escapeHtml(String value) {
        return value == null ? null : EscapeUtil.escapeHtml4(value);
    }

    /**
     * The code is passed as an argument to the line2 message, and lang picks the message language
     * for every line.
     */
    public static String getValidationCodeEmail(String code, String lang) {
        StringBuilder mailText = new StringBuilder();
        mailText.append(MessageUtils.message(lang, "forgot.password.validation.code.content.line1")).append("<br/>");
        mailText.append(MessageUtils.message(lang, "forgot.password.validation.code.content.line2", code)).append("<br/>");
        mailText.append(MessageUtils.message(lang, "forgot.password.validation.code.content.line3")).append("<br/>");

        // Two empty breaks separate the message from the sender footer.
        mailText.append("<br/>");
        mailText.append("<br/>");
        mailText.append(MessageUtils.message(lang, "mail.from.ip")).append(IpUtils.getWinpowerIpList()).append("<br/>");

        // The host name line is added only when the lookup returns non-blank text, so the footer
        // may end after the IP line.
        String hostname = IpUtils.getHostName();
        if (StrUtils.isNotBlank(hostname)) {
            mailText.append(MessageUtils.message(lang, "mail.from.hostname")).append(hostname).append("<br/>");
        }

        return mailText.toString();
    }

    /**
     * Returns the builder itself rather than a String. The six device fields are optional and each
     * adds a "label : value" line only when not blank. Event code, state and time are always
     * written.
     */
    public static StringBuilder getEventMailHtml(String language, String deviceName, String deviceSerial, String deviceModel,
                                                 String deviceLocation, String deviceIp, String areaName, String eventCode,
                                                 LocalDateTime eventTime, String eventState) {
        StringBuilder mailText = new StringBuilder();

        if (StrUtils.isNotBlank(deviceName)) {
            mailText.append(MessageUtils.message(language, "email.event.deviceName")).append(" : ").append(escapeHtml(deviceName)).append("<br/>");
        }
        if (StrUtils.isNotBlank(deviceSerial)) {
            mailText.append(MessageUtils.message(language, "email.event.deviceSerial")).append(" : ").append(escapeHtml(deviceSerial)).append("<br/>");
        }
        if (StrUtils.isNotBlank(deviceModel)) {
            mailText.append(MessageUtils.message(language, "email.event.deviceModel")).append(" : ").append(escapeHtml(deviceModel)).append("<br/>");
        }
        if (StrUtils.isNotBlank(deviceLocation)) {
            mailText.append(MessageUtils.message(language, "email.event.deviceLocation")).append(" : ").append(escapeHtml(deviceLocation)).append("<br/>");
        }
        if (StrUtils.isNotBlank(deviceIp)) {
            mailText.append(MessageUtils.message(language, "email.event.deviceIp")).append(" : ").append(escapeHtml(deviceIp)).append("<br/>");
        }
        if (StrUtils.isNotBlank(areaName)) {
            mailText.append(MessageUtils.message(language, "email.event.areaName")).append(" : ").append(escapeHtml(areaName)).append("<br/>");
        }

        // These lines are not guarded, so a null code or state appears as the text null.
        mailText.append(MessageUtils.message(language, "email.event.eventCode")).append(" : ").append(escapeHtml(eventCode)).append("<br/>");
        mailText.append(MessageUtils.message(language, "email.event.eventState")).append(" : ").append(escapeHtml(eventState)).append("<br/>");
        // The time is rendered with the pattern yyyy-MM-dd HH:mm:ss, four-digit year down to
        // seconds.
        mailText.append(MessageUtils.message(language, "email.event.eventTime")).append(" : ").append(DateUtils.localDateTimeToString(eventTime, "yyyy-MM-dd HH:mm:ss")).append("<br/>");

        mailText.append("<br/>");
        mailText.append("<br/>");
        mailText.append(MessageUtils.message(language, "mail.from.ip")).append(IpUtils.getWinpowerIpList()).append("<br/>");

        String hostname = IpUtils.getHostName();
        if (StrUtils.isNotBlank(hostname)) {
            mailText.append(MessageUtils.message(language, "mail.from.hostname")).append(hostname).append("<br/>");
        }
        return mailText;
    }

    /**
     * Produces a full html document holding a header row of five localized column titles and one
     * data row taken from the event.
     */
    public static String initialPasswordEmailBody(ReInitialPasswordEvent reInitialPasswordEvent) {
        String lang = reInitialPasswordEvent.getUserLanguage();

        StringBuilder sb = new StringBuilder();
        sb.append("<html><body>");
        sb.append(MessageUtils.message(lang, "user.reinitial.password.email.content"));
        sb.append("</p><br/><table border='1' cellpadding='5'><tr><th>");
        sb.append(MessageUtils.message(lang, "user.reinitial.password.email.username"));
        sb.append("</th><th>");
        sb.append(MessageUtils.message(lang, "user.reinitial.password.email.password"));
        sb.append("</th><th>");
        sb.append(MessageUtils.message(lang, "user.reinitial.password.email.email"));
        sb.append("</th><th>");
        sb.append(MessageUtils.message(lang, "user.reinitial.password.email.phone"));
        sb.append("</th><th>");
        sb.append(MessageUtils.message(lang, "user.reinitial.password.email.passwordUpdatedTime"));
        sb.append("</th></tr>");
        sb.append("<tr><td>");
        // Username and password are escaped but not blank-checked, unlike email and phone below.
        sb.append(escapeHtml(reInitialPasswordEvent.getUsername()));
        sb.append("</td><td>");
        sb.append(escapeHtml(reInitialPasswordEvent.getPassword()));
        sb.append("</td><td>");
        // An empty or null email or phone gives an empty cell instead of the text null.
        sb.append(StrUtils.isEmpty(reInitialPasswordEvent.getEmail())?"" :escapeHtml(reInitialPasswordEvent.getEmail()));
        sb.append("</td><td>");
        sb.append(StrUtils.isEmpty(reInitialPasswordEvent.getPhone())?"":escapeHtml(reInitialPasswordEvent.getPhone()));
        sb.append("</td><td>");
        // The update time uses the same yyyy-MM-dd HH:mm:ss pattern as event mails.
        sb.append(DateUtils.localDateTimeToString(reInitialPasswordEvent.getPasswordUpdatedTime(), "yyyy-MM-dd HH:mm:ss"));
        sb.append("</td></tr>");
        sb.append("</tr></table>");
        sb.append("</body></html>");

        // The shared IP and host name footer is appended after the closing body and html tags.
        sb.append("<br/>");
        sb.append("<br/>");
        sb.append(MessageUtils.message(lang, "mail.from.ip")).append(IpUtils.getWinpowerIpList()).append("<br/>");

        String hostname = IpUtils.getHostName();
        if (StrUtils.isNotBlank(hostname)) {
            sb.append(MessageUtils.message(lang, "mail.from.hostname")).append(hostname).append("<br/>");
        }

        return sb.toString();
    }
}
