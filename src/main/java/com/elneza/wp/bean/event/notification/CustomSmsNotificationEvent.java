/*
 * Lombok data holder pairing one recipient with text content and a title.
 */
package com.elneza.wp.bean.event.notification;

import lombok.Data;

@Data
public class CustomSmsNotificationEvent {
    private String to;
    private String content;
    private String title;
}
