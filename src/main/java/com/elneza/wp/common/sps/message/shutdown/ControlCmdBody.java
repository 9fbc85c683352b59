/*
 * Holds one shutdown control command: the event, an action code, an optional segment and the
 * action time in milliseconds, which defaults to 0 rather than null.
 */
package com.elneza.wp.common.sps.message.shutdown;

import lombok.Data;

@Data
public class ControlCmdBody {
    /**
     * 停机事件ID
     */
    private Long eventId;

    /**
     * 停机名称
     */
    private String eventName;

    /**
     * 操作类型：1-倒计时 2-立即，3-取消倒计时，4-修改倒计时
     */
    private Integer actionType;

    /**
     * 停机时间段（可选）
     */
    private String segment;

    /**
     * 操作时间（单位：ms）
     */
    private long actionTime;

}
