/*
 * Holds the settings for one SSH connection: host, port, credentials, key details, the login
 * method, and flags for decrypting the password and throwing exceptions.
 */
package com.elneza.wp.common.ssh.domain;

import com.elneza.wp.common.ssh.enums.SshLoginType;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Lombok generates accessors, equals, hashCode, toString, a builder and both constructors; fields
 * left unset stay null, zero or false.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SshParam {
    /**
     * 主机地址
     */
    private String host;
    /**
     * 登录用户名
     */
    private String username;
    /**
     * 登录密码
     */
    private String password;
    /**
     * 端口
     */
    private int port;
    /**
     * 密码是否需要解密
     */
    private boolean needDecryptPassword;
    /**
     * ssh 密钥名称
     */
    private String KeyName;
    /**
     * ssh 公钥
     */
    private String publicKey;
    /**
     * ssh 登录方式
     */
    private SshLoginType loginType;
    /**
     * 是否抛出异常
     */
    private boolean throwEx;
}
