/*
 * Builds a new JavaMailSender on each call from the given mail properties. It copies the host,
 * credentials, protocol and encoding, and keeps the library defaults wherever the port or the
 * extra properties are null.
 */
package com.elneza.wp.common.mail.factory;

import com.elneza.wp.common.mail.properties.MailProperties;

import java.util.Objects;
import java.util.Properties;

import org.springframework.lang.NonNull;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.mail.javamail.JavaMailSenderImpl;

/**
 * Builds a java mail sender from the given mail properties.
 */
public class MailSenderFactory {

    @NonNull
    public JavaMailSender getMailSender(@NonNull MailProperties mailProperties) {
        JavaMailSenderImpl mailSender = new JavaMailSenderImpl();
        mailSender.setHost(mailProperties.getHost());
        // A null port leaves the sender on its default port.
        if (Objects.nonNull(mailProperties.getPort())) {
            mailSender.setPort(mailProperties.getPort());
        }
        mailSender.setUsername(mailProperties.getUsername());
        mailSender.setPassword(mailProperties.getPassword());
        mailSender.setProtocol(mailProperties.getProtocol());
        mailSender.setDefaultEncoding(mailProperties.getDefaultEncoding().name());
        // Extra properties are copied into a new Properties object, so later changes to the source
        // map do not reach this sender.
        if (Objects.nonNull(mailProperties.getProperties())) {
            Properties properties = new Properties();
            properties.putAll(mailProperties.getProperties());
            mailSender.setJavaMailProperties(properties);
        }
        return mailSender;
    }
}
