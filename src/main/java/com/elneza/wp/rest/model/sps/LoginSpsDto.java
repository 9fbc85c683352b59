package com.elneza.wp.rest.model.sps;

import lombok.Data;

/**
 * SPS login body.
 */
@Data
public class LoginSpsDto {
    private String account;
    private String password;
    /**
     * Log in even when another session is active.
     */
    private Boolean force;
}
