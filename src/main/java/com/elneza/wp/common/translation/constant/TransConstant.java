/*
 * Holds the string keys that name translation types, given to TranslationType on translator
 * classes.
 */
package com.elneza.wp.common.translation.constant;

/**
 * Interface fields are implicitly public static final, so each key is a compile-time string
 * constant.
 */
public interface TransConstant {

    /**
     * 用户ID翻译成用户名
     */
    String USER_ID_TO_NAME = "user_id_to_name";

    /**
     * 事件ID翻译成事件名
     */
    String EVENT_ID_TO_DESCRIPTION = "event_id_to_description";

    /**
     * 命令未执行原因编号翻译为具体信息
     */
    String CMD_REASON_TO_DETAIL = "cmd_reason_to_detail";

    /**
     * 列编码转换为多语言
     */
    String COLUMN_TO_I18N = "column_to_i18n";

    /**
     * 用户日志状态码翻译
     */
    String USER_LOG_STATUS = "user_log_status";


    /**
     * 毫秒值翻译时间
     */
    String MILLION_SECONDS_TO_TIME = "million_seconds_to_time";
}
