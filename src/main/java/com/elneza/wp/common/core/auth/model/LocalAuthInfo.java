package com.elneza.wp.common.core.auth.model;

import java.time.LocalDateTime;

import lombok.Data;

/**
 * Content of config/localAuth.json: the id a local client sends to prove it runs on this machine.
 */
@Data
public class LocalAuthInfo {

    private String id;

    private LocalDateTime updateTime;
}
