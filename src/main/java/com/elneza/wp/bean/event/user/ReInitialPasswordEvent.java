/*
 * Carries a user's identity, contact details, new password, its update time and language for a
 * password re-initialisation event.
 */
package com.elneza.wp.bean.event.user;

import java.time.LocalDateTime;

import lombok.Data;

/**
 * event to re initial Password
 */
@Data
public class ReInitialPasswordEvent {
    private String username;
    private String email;
    private String phone;
    private String password;
    private LocalDateTime passwordUpdatedTime;
    private String userLanguage;
}
