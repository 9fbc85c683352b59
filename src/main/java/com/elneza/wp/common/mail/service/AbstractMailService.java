/*
 * Base mail service that turns an SmtpSetting into MailProperties and then into a JavaMailSender
 * via MailSenderFactory, and sends MimeMessages that subclass callbacks fill in. When no setting
 * is passed, the setting is read from sysConfigApi, and the sender, properties and sender display
 * name are cached in fields until clearCache runs. When a setting is passed, a new sender is built
 * on every call and the cache is left alone. The boolean sendMailTemplate overloads first check
 * that SMTP is configured and enabled, then send on the caller's thread or on an executor.
 * Connection and send failures are logged and rethrown as CustomException with result codes.
 */
package com.elneza.wp.common.mail.service;

import com.elneza.wp.common.api.config.SysConfigApi;
import com.elneza.wp.common.core.enums.MailEncryptionEnum;
import com.elneza.wp.common.core.exception.CustomException;
import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.common.core.utils.StrUtils;
import com.elneza.wp.common.core.utils.VThreadUtils;
import com.elneza.wp.common.mail.factory.MailSenderFactory;
import com.elneza.wp.common.mail.properties.MailProperties;
import com.elneza.wp.common.mail.properties.SmtpSetting;

import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.function.Consumer;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.lang.NonNull;
import org.springframework.lang.Nullable;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.mail.javamail.JavaMailSenderImpl;
import org.springframework.mail.javamail.MimeMessageHelper;
import org.springframework.util.Assert;

/**
 * Mail service abstract implementation.
 *
 */
@Slf4j
public abstract class AbstractMailService implements MailService {

    /**
     * Set as the protocol on every properties object this class builds.
     */
    private static final String PROTOCOL = "smtp";

    protected final SysConfigApi sysConfigApi;

    /**
     * Built once from stored settings; later changes to those settings reach it only after
     * clearCache.
     */
    private JavaMailSender cachedMailSender;

    /**
     * Filled by getMailProperties and also read by printMailConfig for debug output.
     */
    private MailProperties cachedMailProperties;

    /**
     * Re-read whenever blank, so an empty stored display name is fetched again on every send.
     */
    private String cachedFromName;

    protected AbstractMailService(SysConfigApi sysConfigApi) {
        this.sysConfigApi = sysConfigApi;
    }

    @Override
    public void testConnection() {
        // The cached sender is tested only if it is a JavaMailSenderImpl; any other sender type
        // returns without a test.
        JavaMailSender javaMailSender = getMailSender();
        //校验配置
        if (javaMailSender instanceof JavaMailSenderImpl mailSender) {
            try {
                mailSender.testConnection();
            } catch (Throwable e) {
                log.error("连接到邮件服务器失败，原因:" + e.getMessage());
                throw new CustomException(ResultCode.NOTIFICATION_MAIL_CONN_ERROR, e);
            }
        }
    }

    @Override
    public void testConnection(SmtpSetting smtpSetting) {
        // Builds a one-off sender from the given setting, so testing unsaved settings leaves the
        // cached sender untouched.
        JavaMailSender javaMailSender = getTempMailSender(smtpSetting);
        //校验配置
        if (javaMailSender instanceof JavaMailSenderImpl mailSender) {
            try {
                mailSender.testConnection();
            } catch (Throwable e) {
                log.error("连接到邮件服务器失败，原因:" + e.getMessage());
                throw new CustomException(ResultCode.NOTIFICATION_MAIL_CONN_ERROR, e);
            }
        }
    }

    /**
     * A null callback logs the skip and returns before any sender or message is created.
     */
    protected void sendMailTemplate(@Nullable Consumer<MimeMessageHelper> callback) {
        // Check send email or not
        if (callback == null) {
            log.info("Callback is null, skip to send email");
            return;
        }
        // Send email.
        JavaMailSender mailSender = this.getMailSender();
        printMailConfig();
        MimeMessageHelper messageHelper = new MimeMessageHelper(mailSender.createMimeMessage());
        try {
            // The from address is set before the callback runs, so the callback may replace it.
            messageHelper.setFrom(this.getFromAddress(mailSender));
            // Invoke callback.
            callback.accept(messageHelper);
            MimeMessage mimeMessage = messageHelper.getMimeMessage();
            mailSender.send(mimeMessage);
            log.info("Sent an email to {} successfully, subject: [{}], sent date: [{}]", Arrays.toString(mimeMessage.getAllRecipients()),
                    mimeMessage.getSubject(), mimeMessage.getSentDate());
        } catch (Exception e) {
            log.error("发送邮件失败，原因:" + e.getMessage());
            // Every failure in building or sending becomes NOTIFICATION_MAIL_SEND_ERROR, with the
            // original exception as the cause.
            throw new CustomException(ResultCode.NOTIFICATION_MAIL_SEND_ERROR, e);
        }
    }

    protected void sendMailTemplate(@Nullable Consumer<MimeMessageHelper> callback, SmtpSetting smtpSetting) {
        // Check send email or not
        if (callback == null) {
            log.info("Callback is null, skip to send email");
            return;
        }
        // Send email.
        JavaMailSender mailSender = this.getTempMailSender(smtpSetting);
        printMailConfig();
        MimeMessageHelper messageHelper = new MimeMessageHelper(mailSender.createMimeMessage());
        try {
            messageHelper.setFrom(this.getFromAddress(mailSender));
            // Invoke callback.
            callback.accept(messageHelper);
            MimeMessage mimeMessage = messageHelper.getMimeMessage();
            mailSender.send(mimeMessage);
            log.info("Sent an email to {} successfully, subject: [{}], sent date: [{}]", Arrays.toString(mimeMessage.getAllRecipients()),
                    mimeMessage.getSubject(), mimeMessage.getSentDate());
        } catch (Exception e) {
            log.error("发送邮件失败，原因:" + e.getMessage());
            throw new CustomException(ResultCode.NOTIFICATION_MAIL_SEND_ERROR, e);
        }
    }

    protected void sendMailTemplate(boolean tryToAsync, @Nullable Consumer<MimeMessageHelper> callback) {
        //校验配置
        this.checkEnabledSmtp(null);
        // The executor is obtained on both paths but is used only when tryToAsync is set.
        ExecutorService executorService = VThreadUtils.executor("email-sender-", 0L);
        if (tryToAsync) {
            executorService.execute(() -> sendMailTemplate(callback));
        } else {
            sendMailTemplate(callback);
        }
    }

    protected void sendMailTemplate(boolean tryToAsync, @Nullable Consumer<MimeMessageHelper> callback, SmtpSetting smtpSetting) {
        //校验配置
        this.checkEnabledSmtp(smtpSetting);
        ExecutorService executorService = VThreadUtils.executor("email-sender-", 0L);
        if (tryToAsync) {
            executorService.execute(() -> sendMailTemplate(callback, smtpSetting));
        } else {
            sendMailTemplate(callback, smtpSetting);
        }
    }

    @NonNull
    private synchronized JavaMailSender getTempMailSender(SmtpSetting smtpSetting) {
        // Each call builds a new factory and sender; nothing is cached.
        MailSenderFactory mailSenderFactory = new MailSenderFactory();
        return mailSenderFactory.getMailSender(getTempMailProperties(smtpSetting));
    }

    @NonNull
    private synchronized JavaMailSender getMailSender() {
        // The lazy build runs under the instance lock, so concurrent first sends create a single
        // sender.
        if (cachedMailSender == null) {
            MailSenderFactory mailSenderFactory = new MailSenderFactory();
            cachedMailSender = mailSenderFactory.getMailSender(getMailProperties());
        }
        return cachedMailSender;
    }

    private synchronized InternetAddress getFromAddress(@NonNull JavaMailSender javaMailSender) throws UnsupportedEncodingException {
        Assert.notNull(javaMailSender, "Java mail sender must not be null");
        // If no stored setting exists, the name becomes "", which is still blank, so the next call
        // queries again.
        if (StringUtils.isBlank(cachedFromName)) {
            SmtpSetting smtpSetting = sysConfigApi.getConfigFromDb(SmtpSetting.class);
            cachedFromName = Objects.isNull(smtpSetting) ? "" : smtpSetting.getFromName();
        }
        if (javaMailSender instanceof JavaMailSenderImpl mailSender) {
            String username = mailSender.getUsername();// 与 from 地址一致
            // The address is the sender's username, used with the cached display name and encoded
            // with the sender's default encoding.
            return new InternetAddress(username, cachedFromName, mailSender.getDefaultEncoding());
        }
        // Any sender that is not a JavaMailSenderImpl has no readable username, so it is rejected.
        throw new UnsupportedOperationException("Unsupported java mail sender: " + javaMailSender.getClass().getName());
    }

    @NonNull
    private synchronized MailProperties getMailProperties() {
        // 定义是否需要密码鉴权
        SmtpSetting smtpSetting = sysConfigApi.getConfigFromDb(SmtpSetting.class);
        String encryptionType = smtpSetting.getEncryptionType();
        Boolean needPwdAuth = smtpSetting.getPasswordAuthentication();
        if (Objects.isNull(cachedMailProperties)) {
            MailProperties mailProperties = new MailProperties(encryptionType, needPwdAuth, smtpSetting);
            mailProperties.setHost(smtpSetting.getHost());
            Integer port = smtpSetting.getPort();
            // Port 25 is filled in only when no port is set and encryption is NONE; for example,
            // SSL with a null port leaves the port null.
            if (Objects.isNull(port) && Objects.equals(smtpSetting.getEncryptionType(), MailEncryptionEnum.NONE.getValue())) {
                port = 25;
            }
            mailProperties.setPort(port);
            mailProperties.setProtocol(PROTOCOL);
            mailProperties.setUsername(smtpSetting.getUsername());
            // The password is copied only when auth is required, so a stored password is ignored
            // when auth is off.
            if (needPwdAuth) {
                mailProperties.setPassword(smtpSetting.getPassword());
            }
            cachedMailProperties = mailProperties;
        }
        return cachedMailProperties;
    }

    @NonNull
    private synchronized MailProperties getMailProperties(SmtpSetting smtpSetting) {
        // 定义是否需要密码鉴权
        String encryptionType = smtpSetting.getEncryptionType();
        Boolean needPwdAuth = smtpSetting.getPasswordAuthentication();
        if (Objects.isNull(cachedMailProperties) && Objects.nonNull(smtpSetting.getFromName())) {
            MailProperties mailProperties = new MailProperties(encryptionType, needPwdAuth, smtpSetting);
            mailProperties.setHost(smtpSetting.getHost());
            Integer port = smtpSetting.getPort();
            if (Objects.isNull(port) && Objects.equals(smtpSetting.getEncryptionType(), MailEncryptionEnum.NONE.getValue())) {
                port = 25;
            }
            mailProperties.setPort(port);
            mailProperties.setProtocol(PROTOCOL);
            mailProperties.setUsername(smtpSetting.getUsername());
            if (needPwdAuth) {
                mailProperties.setPassword(smtpSetting.getPassword());
            }
            cachedMailProperties = mailProperties;
        }
        return cachedMailProperties;
    }

    @NonNull
    private synchronized MailProperties getTempMailProperties(SmtpSetting smtpSetting) {
        // 定义是否需要密码鉴权
        String encryptionType = smtpSetting.getEncryptionType();
        Boolean needPwdAuth = smtpSetting.getPasswordAuthentication();
        MailProperties mailProperties = new MailProperties(encryptionType, needPwdAuth, smtpSetting);
        mailProperties.setHost(smtpSetting.getHost());
        Integer port = smtpSetting.getPort();
        if (Objects.isNull(port) && Objects.equals(smtpSetting.getEncryptionType(), MailEncryptionEnum.NONE.getValue())) {
            port = 25;
        }
        mailProperties.setPort(port);
        mailProperties.setProtocol(PROTOCOL);
        mailProperties.setUsername(smtpSetting.getUsername());
        if (needPwdAuth) {
            mailProperties.setPassword(smtpSetting.getPassword());
        }
        return mailProperties;
    }

    private void printMailConfig() {
        // 没开启 debug 日志，不打印
        if (!log.isDebugEnabled()) {
            return;
        }
        // 打印邮箱配置
        MailProperties mailProperties = getMailProperties();
        // Relies on MailProperties.toString to mask the password.
        log.debug(mailProperties.toString());
    }

    private void checkEnabledSmtp(SmtpSetting smtpSetting) {
        // A null argument means the stored settings are checked.
        if (Objects.isNull(smtpSetting)) {
            smtpSetting = sysConfigApi.getConfigFromDb(SmtpSetting.class);
        }
        // A missing setting or a blank host is reported as not configured before the enabled flag
        // is checked.
        if (Objects.isNull(smtpSetting) || StrUtils.isBlank(smtpSetting.getHost())) {
            throw new CustomException(ResultCode.NOTIFICATION_SMTP_NOT_CONFIGURE);
        }
        if (!smtpSetting.getEnabled()) {
            throw new CustomException(ResultCode.NOTIFICATION_SMTP_NOT_ENABLED);
        }
    }

    /**
     * 清除所有缓存（同步方法保证线程安全）
     */
    protected synchronized void clearCache() {
        // After this, the next send or test rebuilds the sender, properties and display name from
        // stored settings.
        this.cachedMailSender = null;
        this.cachedMailProperties = null;
        this.cachedFromName = null;
        log.debug("Cleared all mail caches");
    }

}
