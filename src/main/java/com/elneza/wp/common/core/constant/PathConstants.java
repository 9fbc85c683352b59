/*
 * Lists the paths for the system password file, the web config, certificates, scripts, logs and
 * the default alarm sound. Each path starts with a slash, and directory entries also end in one.
 */
package com.elneza.wp.common.core.constant;

public interface PathConstants {
    /**
     * 系统默认密码文件路径
     */
    String INIT_SYSTEM_PASSWORD_FILE = "/password/system-password.yml";

    /**
     * 客户WEB配置文件路径
     */
    String WEB_CONFIG_FILE = "/config/webconfig.yml";

    /**
     * 客户服务器证书路径
     */
    String SERVER_CERT_PATH = "/cert/";

    /**
     * 客户上传脚本路径
     */
    String SCRIPT_PATH = "/script/";

    /**
     * 客户日志路径
     */
    String LOG_PATH = "/logs/";

    /**
     * 默认报警音文件
     */
    String DEFAULT_ALARM_BEEP = "/config/sound/alarm-beep.wav";

}
