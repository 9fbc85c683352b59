package com.elneza.wp.common.ssh.domain;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * SSH 命令、本地脚本或系统命令的执行结果
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class SshResult {
    /**
     * 是否成功
     */
    private boolean success;
    /**
     * 是否失败
     */
    private boolean failed;
    /**
     * 结果码（ResultCode 的 code）
     */
    private String code;
    /**
     * 输出信息
     */
    private String info;
    /**
     * 错误信息
     */
    private String error;
}
