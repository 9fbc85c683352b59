/*
 * Carries a script run request, its fields set only by the all-arguments constructor.
 */
package com.elneza.wp.common.ssh.event;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class ExeScriptEvent {

    /** 脚本基本路径 */
    private String exePath;

    /** 命令 */
    private String[] cmd;

    /**
     * Boxed Integer, so it may be null.
     */
    private Integer timeout;

}
