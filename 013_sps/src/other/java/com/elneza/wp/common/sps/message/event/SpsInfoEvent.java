/*
 * Carries the client id, payload and IP of a settings-info message; clientIp stays null when the
 * listener overload without a Message builds it.
 */
package com.elneza.wp.common.sps.message.event;

import java.io.Serializable;

import lombok.Data;
import lombok.ToString;

/**
 * sps注册信息事件实体类
 */
@Data
@ToString
public class SpsInfoEvent implements Serializable {

    private static final long serialVersionUID = 1L;

    private String clientId;

    private String payload;

    /**
     * 客户端ip
     */
    private String clientIp;
}
