/*
 * Looks up localized messages by key. Each public overload ends in translate, which turns the
 * language text into a Locale and asks a MessageSource chosen at call time. That source is the
 * container's own when one is really configured; otherwise it is a lazily built bundle over
 * i18n/messages shared by all threads. When a key has no message, the given default is returned,
 * and the plain overloads pass the key itself as that default.
 */
package com.elneza.wp.common.core.utils;

import cn.hutool.extra.spring.SpringUtil;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

import org.springframework.context.ApplicationContext;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.context.support.DelegatingMessageSource;
import org.springframework.context.support.ResourceBundleMessageSource;

/**
 * 国际化消息工具类，通过 Spring 的 MessageSource 获取 i18n/messages 中的消息，获取不到时返回消息 key
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class MessageUtils {

    private static final String BASENAME = "i18n/messages";

    /**
     * Built at most once by the double-checked lock in messageSource; volatile makes the fully
     * configured source visible to other threads.
     */
    private static volatile MessageSource defaultMessageSource;

    /**
     * 按当前语言获取消息
     *
     * @param code 消息 key
     */
    public static String message(String code) {
        return getMessage(code);
    }

    /**
     * 按给定语言获取消息
     *
     * @param lang 语言，如 en、zh-CN、zh_CN，为空时用当前语言
     * @param code 消息 key
     * @param args 参数
     */
    public static String message(String lang, String code, Object... args) {
        return getMessage(lang, code, args);
    }

    /**
     * 按当前语言获取消息
     */
    public static String getMessage(String code, Object... args) {
        // Passing code as the default means an unknown key comes back unchanged.
        return translate(null, code, code, args);
    }

    /**
     * 按给定语言获取消息
     */
    public static String getMessage(String lang, String code, Object[] args) {
        // Because args is a plain array here, a call with two strings and no array binds to the
        // varargs getMessage(code, args) instead, taking the first string as the code.
        return translate(lang, code, code, args);
    }

    /**
     * 按当前语言获取消息，获取不到时返回默认消息
     *
     * @param code           消息 key，如 ResultCode 的 code
     * @param defaultMessage 默认消息
     * @param args           参数
     */
    public static String resolveMessage(String code, String defaultMessage, Object... args) {
        // A null or empty key returns defaultMessage without touching any MessageSource.
        if (StrUtils.isEmpty(code)) {
            return defaultMessage;
        }
        return translate(null, code, defaultMessage, args);
    }

    /**
     * 按当前语言获取消息
     */
    public static String translate(String code) {
        return getMessage(code);
    }

    /**
     * 按给定语言获取消息，获取不到时返回默认消息
     */
    public static String translate(String lang, String code, String defaultMessage, Object[] args) {
        if (code == null) {
            return defaultMessage;
        }
        // The args fill MessageFormat-style placeholders, e.g. a message "Max {0}" with args [5]
        // gives "Max 5".
        return messageSource().getMessage(code, args, defaultMessage, toLocale(lang));
    }

    private static Locale toLocale(String lang) {
        if (StrUtils.isBlank(lang)) {
            return LocaleContextHolder.getLocale();
        }
        // Underscores become hyphens because forLanguageTag only reads BCP 47 tags, so zh_CN and
        // zh-CN both give the zh-CN locale.
        return Locale.forLanguageTag(lang.trim().replace('_', '-'));
    }

    /**
     * Spring 容器中的 MessageSource；没有容器或容器中没有配置消息文件时用 i18n/messages
     */
    private static MessageSource messageSource() {
        ApplicationContext context = SpringUtil.getApplicationContext();
        if (context != null) {
            try {
                MessageSource messageSource = context.getBean(MessageSource.class);
                // Spring registers an empty DelegatingMessageSource when no message source bean is
                // defined. Such a source without a parent would only return defaults, so it is
                // passed over for the bundle below.
                if (!(messageSource instanceof DelegatingMessageSource delegating) || delegating.getParentMessageSource() != null) {
                    return messageSource;
                }
            } catch (RuntimeException e) {
                // 容器未就绪时用默认消息源
            }
        }
        if (defaultMessageSource == null) {
            synchronized (MessageUtils.class) {
                if (defaultMessageSource == null) {
                    ResourceBundleMessageSource source = new ResourceBundleMessageSource();
                    source.setBasename(BASENAME);
                    source.setDefaultEncoding(StandardCharsets.UTF_8.name());
                    // With this flag, an unknown key resolves to the key itself when no default is
                    // passed.
                    source.setUseCodeAsDefaultMessage(true);
                    // Without system-locale fallback, a locale with no bundle of its own goes
                    // straight to the base i18n/messages file, whatever the server's locale.
                    source.setFallbackToSystemLocale(false);
                    defaultMessageSource = source;
                }
            }
        }
        return defaultMessageSource;
    }
}
