/*
 * Extends Spring Boot's mail properties with a string map of JavaMail session settings, filled by
 * the constructor from an SMTP setting, an encryption type and a password-auth flag. The
 * constructor always adds debug, timeout and auth entries, then adds either SSL socket-factory
 * entries or STARTTLS entries, depending on which encryption value matches. toString prints the
 * connection fields and this map, with the password masked.
 */
package com.elneza.wp.common.mail.properties;

import com.elneza.wp.common.core.enums.MailEncryptionEnum;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

/**
 * custom mail properties
 *
 */
public class MailProperties extends org.springframework.boot.autoconfigure.mail.MailProperties {

    /**
     * Created lazily by addProperties, but the constructor always adds entries, so it is non-null
     * once an instance exists.
     */
    private Map<String, String> properties;

    public MailProperties(String encryptionType, boolean needPwdAuth, SmtpSetting smtpSetting) {
        addProperties("mail.debug", Boolean.toString(smtpSetting.getIsDebug()));
        // Values are stored as strings; for example, a timeout of 5000 is stored as "5000".
        addProperties("mail.smtp.timeout", Integer.toString(smtpSetting.getTimeout()));

        // Defaults to "false" and becomes "true" only when password auth is requested.
        String auth = String.valueOf(false);
        if (needPwdAuth) {
            auth = String.valueOf(true);
        }
        addProperties("mail.smtp.auth", auth);

        // Objects.equals makes a null or unmatched encryption type skip both branches, so only the
        // debug, timeout and auth entries remain.
        if (Objects.equals(encryptionType, MailEncryptionEnum.SSL.getValue())) {
            //设置SSL连接、邮件环境
            String sslFactory = "javax.net.ssl.SSLSocketFactory";
            addProperties("mail.smtp.socketFactory.class", sslFactory);
            // Using the JDK SSL socket factory makes the connection encrypted from the start;
            // fallback false stops a retry over a plain socket.
            addProperties("mail.smtp.socketFactory.fallback", String.valueOf(false));
            addProperties("smtp.socketFactory.port", String.valueOf(smtpSetting.getPort()));
        } else if (Objects.equals(encryptionType, MailEncryptionEnum.TLS.getValue())) {
            // 设置使用 TLS 安全连接
            addProperties("mail.smtp.starttls.enable", String.valueOf(true));
            // Upgrades a plain connection through STARTTLS and checks the server certificate's
            // identity against the host.
            addProperties("mail.smtp.ssl.checkserveridentity", "true");
        }
    }

    public void addProperties(String key, String value) {
        if (properties == null) {
            properties = new HashMap<>();
        }
        // A key that is added twice keeps only the last value.
        properties.put(key, value);
    }

    public Map<String, String> getProperties() {
        return properties;
    }

    @Override
    public String toString() {
        final String lineSuffix = ",\n";
        StringBuffer sb = new StringBuffer();
        sb.append("MailProperties{").append(lineSuffix);
        sb.append("host=").append(this.getHost()).append(lineSuffix);
        sb.append("username=").append(this.getUsername()).append(lineSuffix);
        // Prints only "<null>" or "<non-null>", chosen by a blank check, so the password never
        // reaches the logs.
        sb.append("password=").append(StringUtils.isBlank(this.getPassword()) ? "<null>" : "<non-null>").append(lineSuffix);//密码不打印
        sb.append("port=").append(this.getPort()).append(lineSuffix);
        sb.append("protocol=").append(this.getProtocol()).append(lineSuffix);
        sb.append("defaultEncoding=").append(this.getDefaultEncoding()).append(lineSuffix);
        sb.append("properties=").append(this.properties).append(lineSuffix);
        sb.append('}');
        return sb.toString();
    }
}
