/*
 * Holds the recipient, subject and content of one mail, with Bean Validation rules: each field
 * must be non-blank and the recipient must also be a well-formed email address.
 */
package com.elneza.wp.bean.dto.mail;

import jakarta.validation.constraints.Email;
import jakarta.validation.constraints.NotBlank;

import lombok.Data;

@Data
public class MailParamDto {
    /**
     * Recipients
     */
    @NotBlank(message = "\u6536\u4ef6\u4eba\u4e0d\u80fd\u4e3a\u7a7a")
    @Email(message = "\u90ae\u7bb1\u683c\u5f0f\u9519\u8bef")
    private String to;
    /**
     * Subject
     */
    @NotBlank(message = "\u4e3b\u9898\u4e0d\u80fd\u4e3a\u7a7a")
    private String subject;
    /**
     * Message content
     */
    @NotBlank(message = "\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a")
    private String content;
}
