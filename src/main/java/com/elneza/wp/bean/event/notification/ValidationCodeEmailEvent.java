/*
 * Lombok data holder whose only constructor takes to, code and lang, in that order.
 */
package com.elneza.wp.bean.event.notification;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class ValidationCodeEmailEvent {
    private String to;
    private String code;
    private String lang;
}
