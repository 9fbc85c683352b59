package com.elneza.wp.common.sps.message.shutdown;

import lombok.Data;

/**
 * One shutdown command sent to an SPS agent.
 */
@Data
public class ShutdownCommand {
    /**
     * 命令类型
     */
    private String type;

    /**
     * 原因
     */
    private String reason;

    /**
     * 状态
     */
    private String state;

    /**
     * 剩余时间
     */
    private Integer remainTime;
}
