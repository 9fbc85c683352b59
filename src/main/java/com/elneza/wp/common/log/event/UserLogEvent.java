/*
 * Carries one user log record (user name and nickname, status, operation name, message, the
 * servlet request and call arguments), with Lombok-generated accessors, equals, hashCode and
 * toString.
 */
package com.elneza.wp.common.log.event;

import jakarta.servlet.http.HttpServletRequest;

import java.io.Serial;
import java.io.Serializable;

import lombok.Data;

@Data
public class UserLogEvent implements Serializable {

    @Serial
    private static final long serialVersionUID = 1L;

    private String username;

    private String userNickName;

    private Integer status;

    private String operName;

    private String message;

    private HttpServletRequest request;

    private Object[] args;
}
