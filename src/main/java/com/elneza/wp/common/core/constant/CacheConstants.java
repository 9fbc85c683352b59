/*
 * Collects the string keys and key prefixes used for cached data: login token details, user group
 * devices and areas, password error counts, forgot-password and test-sending flags, rate limiting,
 * the license entry and a maintenance mode flag.
 */
package com.elneza.wp.common.core.constant;

/**
 * 16 of the 25 values end in a colon, the usual separator before an appended identifier; the rest,
 * such as token_id or expire_time_key, have no separator. RATE_LIMIT_KEY is built from
 * GLOBAL_CACHE_KEY, giving global:rate_limit:, so changing the global prefix also moves the rate
 * limit keys. CREATE_TIME_KEY and TOKEN_CREATE_TIME_KEY differ only by the trailing colon, and
 * TOKEN_EXPIRED_MINUTES uses camel case unlike the others, so edit these carefully.
 */
public interface CacheConstants {


    /**
     * 用户组下的设备ID Key
     */
    String USER_GROUP_TO_DEVICES = "user_group_to_devices:";

    /**
     * 用户最爱的区域 Key
     */
    String USER_FAVORITE_AREAS = "user_favorite_areas:";

    /**
     * 用户下的所有区域（含子区域） Key
     */
    String USER_AREA_TO_SUB_AREAS = "user_area_to_sub_areas:";

    /**
     * 保存Token的Key
     */
    String LOGIN_TOKEN_KEY = "login_token:";

    /**
     * Token的ID
     */
    String TOKEN_ID = "token_id";

    /**
     * Token的过期时间
     */
    String EXPIRE_TIME_KEY = "expire_time_key";

    /**
     * Token的创建时间
     */
    String CREATE_TIME_KEY = "create_time_key";

    /**
     * 用户类型
     */
    String LOGIN_USER_TYPE = "login_user_type";

    /**
     * 第一次登入
     */
    String LOGIN_FIRST_KEY = "is_login_first";

    /**
     * 操作用户id
     */
    String LOGIN_USER_ID = "login_user_id";

    /**
     * Token的过期时间
     */
    String TOKEN_EXPIRED_MINUTES = "tokenExpiredMinutes";

    /**
     * Token的生成时间
     */
    String TOKEN_CREATE_TIME_KEY = "create_time_key:";

    /**
     * Token的更新时间
     */
    String TOKEN_UPDATE_TIME_KEY = "update_time_key:";

    /**
     * 全局缓存的 Key
     */
    String GLOBAL_CACHE_KEY = "global:";

    /**
     * 限流的 Key
     */
    String RATE_LIMIT_KEY = GLOBAL_CACHE_KEY + "rate_limit:";

    /**
     * 密码错误次数的 Key
     */
    String PWD_ERR_CNT_KEY = "pwd_err_cnt:";

    /**
     * License 的缓存 Key
     */
    String CACHE_LICENSE_KEY = "wb_license_key";

    /**
     * 邮件忘记密码的TOKEN
     */
    String EMAIL_FORGOT_PASSWORD_KEY = "email_forgot_pwd:";
    /**
     * 短信忘记密码的TOKEN
     */
    String SMS_FORGOT_PASSWORD_KEY = "sms_forgot_pwd:";

    /**
     * 邮件忘记密码邮件已发送标志
     */
    String EMAIL_FORGOT_PASSWORD_SENT_KEY = "email_forgot_pwd_sent:";

    /**
     * 短信忘记密码短信已发送标志
     */
    String SMS_FORGOT_PASSWORD_SENT_KEY = "sms_forgot_pwd_sent:";

    /**
     * 重置初始密码TOKEN
     */
    String RE_INITIAL_PASSWORD_KEY = "re_initial_password:";

    /**
     * 邮件测试已发送标志
     */
    String EMAIL_TEST_SENT_KEY = "email_test_sent:";

    /**
     * 短信测试已发送标志
     */
    String SMS_TEST_SENT_KEY = "sms_test_sent:";

    /**
     * 是否从running模式进入Maintenance模式flag
     */
    String ENTER_MAINTENANCE_MODE_FLAG = "enter_maintenance_mode_flag";


}
