/*
 * Holds SMTP mail settings for validation. The host is required, several text fields are checked
 * by the Xss constraint against script characters, and receive must pass EmailFormat. Fields left
 * unset keep the defaults given here.
 */
package com.elneza.wp.common.mail.properties;

import com.elneza.wp.common.core.validator.annotion.EmailFormat;
import com.elneza.wp.common.core.xss.Xss;

import jakarta.validation.constraints.NotNull;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@AllArgsConstructor
@Data
public class SmtpSetting {
    @NotNull
    @Xss(message = "The host cannot contain script characters.")
    private String host;
    /**
     * These defaults apply only through the no-args constructor. The all-args constructor
     * overwrites every field, so a null argument leaves that field null.
     */
    private Integer port = 25;
    @Xss(message = "The email username cannot contain script characters.")
    private String username;
    private Boolean passwordAuthentication = false;
    private String password;
    private String encryptionType;
    @Xss(message = "The fromName cannot contain script characters.")
    private String fromName;
    @Xss(message = "The content cannot contain script characters.")
    private String content;
    /**
     * By default sending is enabled, debug output is off and the timeout is 10000.
     */
    private Boolean enabled = true;
    @EmailFormat
    @Xss(message = "The receive cannot contain script characters.")
    private String receive;
    private Boolean isDebug = false;
    private Integer timeout = 10000;
}
