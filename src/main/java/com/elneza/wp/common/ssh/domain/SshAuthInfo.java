/*
 * Adds the authenticated session and client to the inherited SSH result fields; toString omits
 * both, but equals and hashCode still compare them.
 */
package com.elneza.wp.common.ssh.domain;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

import org.apache.sshd.client.SshClient;
import org.apache.sshd.client.session.ClientSession;

/**
 * SSH 登录结果，成功时带着已认证的会话与客户端
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true, exclude = {"session", "client"})
public class SshAuthInfo extends SshResult {
    /**
     * 已认证的会话
     */
    private ClientSession session;
    /**
     * ssh 客户端
     */
    private SshClient client;

    // Hands the five result values to the parent in its field order, then stores the session and
    // client as given.
    public SshAuthInfo(boolean success, boolean failed, String code, String info, String error, ClientSession session, SshClient client) {
        super(success, failed, code, info, error);
        this.session = session;
        this.client = client;
    }
}
