package com.elneza.wp.common.core.response;

/**
 * Each constant pairs a code string with a default message. The code is the key that getOne
 * searches on. Most codes are a letter prefix for the feature area plus digits, such as EA for
 * area, EC for common, ED for device and EU for user. Some break that pattern: SUCCESS is
 * "000000", UNAUTHORIZED and FORBIDDEN use the bare HTTP status numbers "401" and "403",
 * RATE_LIMIT is "SYS429", and LS, SSH and CMD are full prefixes. Code that parses or groups codes
 * by prefix must allow for all of these forms. Some messages are tokens rather than sentences,
 * such as common_username_password_exception or user.password.need.change.for.login.first.time.
 * getMessage returns them exactly as written. The job-task messages in the EJ group are in
 * Chinese. Some messages are also repeated across constants, so only the code tells two of them
 * apart.
 */
public enum ResultCode  implements IErrorCode{

    /**
     * 执行成功
     */
    SUCCESS("000000", "OK"),

    /*===============================area和usergroup start===============================*/
    /**
     *AREA_NAME_EXIST=>area name already exist
     */
    AREA_NAME_EXIST("EA1061" , "Area name already exist"),

    /**
     * AREA_NOT_EXIST=>area not exist
     */
    AREA_NOT_EXIST("EA1062" , "Area not exist"),

    /**
     * AREA_CHILD_EXIST=>Subareas exist and are not allowed to be deleted
     */
    AREA_CHILD_EXIST("EA1063" , "Subareas exist and are not allowed to be deleted"),

    /**
     * AREA_ASSIGNED_USER_GROUP=>The area has a user group assigned and is not allowed to be deleted
     */
    AREA_ASSIGNED_USER_GROUP("EA1064" , "The area has a user group assigned and is not allowed to be deleted"),

    /**
     * AREA_PARENT_NOT_EXIST=>Area parent not exist
     */
    AREA_PARENT_NOT_EXIST("EA1065" , "Area parent not exist"),

    /**
     * Raised when a sub area is requested under a level 2 area.
     */
    AREA_LEVEL2_CANNOT_ADD_SUBAREA("EA1066" , "Level2 area can not add sub area"),

    /**
     * AREA_ROOT=>root area can not be operated
     */
    AREA_ROOT("EA1067" , "Root area can not be operated"),

    /**
     * AREA_PERMISSION_ADMIN=>admin area permission can not be operated
     */
    AREA_PERMISSION_ADMIN("EA1068" , "admin area permission can not be operated"),

    /**
     * AREA_NO_ADMIN_PERMISSION=>No area management permissions
     */
    AREA_NO_ADMIN_PERMISSION("EA1069" , "No area management permissions"),

    /**
     * DEVICE_NOT_IN_SAME_AREA=>Devices must be in the same area
     */
    DEVICE_NOT_IN_SAME_AREA("EA1070" , "Devices must be in the same area"),

    /**
     * AREA_PERMISSION_LEVEL_NOT_SUPPORT=>Area permission level not support
     */
    AREA_PERMISSION_LEVEL_NOT_SUPPORT("EA1071" , "Area permission level not support"),


    /**
     * AREA_CAN_NOT_MOVE=>Moving the site is prohibited
     */
    AREA_CAN_NOT_MOVE("EA1072" , "Moving the site is prohibited"),

    /**
     * This has the same message text as DEVICE_NOT_IN_SAME_AREA but its own code, EA1073. A client
     * that reads only the message cannot tell the two cases apart; it has to use the code.
     */
    DEVICE_SERVER_NOT_IN_SAME_AREA("EA1073" , "Devices must be in the same area"),
    /**
     * AREA_ASSIGNED_UPS=>There is a UPS device under the area
     */
    AREA_ASSIGNED_UPS("EA1074" , "There is a UPS device under the area"),
    /**
     * AREA_ASSIGNED_REMOTE_DEVICE=>There is a remote asset under the area
     */
    AREA_ASSIGNED_REMOTE_DEVICE("EA1075" , "There is a remote asset under the area"),

    /*===============================area和usergroup end===============================*/

    /*===============================common start===============================*/
    /**
     * COMMON_NO_PERMISSION=>no permission to perform this operation
     */
    COMMON_NO_PERMISSION("EC0002" , "No permission to perform this operation"),
    /**
     * 参数不合法
     */
    COMMON_PARAMETER_INVALID("EC0003", "Parameter is invalid"),

    /**
     * 参数不合规范
     */
    COMMON_PARAMETER_NOT_MEET_SPEC("EC0004", "The parameter does not meet the specification"),

    /**
     * COMMON_DATETIME_PARSE_EXCEPTION=>Time parsing error, please check the time
     */
    COMMON_DATETIME_PARSE_EXCEPTION("EC0005", "DateTime Parse Exception, please check datetime format"),

    /**
     * 不支持该语言
     *   COMMON_LANG_NOT_SUPPORT=> Language not supported
     */
    COMMON_LANG_NOT_SUPPORT("EC0006", "this language is not supported"),

    /**
     * 邮箱格式不正确
     *   COMMON_EMAIL_FORMAT_NOT_CORRECT=> Email format is incorrect
     */
    COMMON_EMAIL_FORMAT_NOT_CORRECT("EC0007", "email format is incorrect"),

    /**
     * 对象不存在
     */
    COMMON_OBJECT_NOT_EXIST("EC0008", "Object not exist"),


    /**
     * The message is lowercase, unlike most messages in this common group.
     */
    COMMON_NO_DATA_PERMISSION("EC0009", "no data permission"),

    /**
     * Reports a value that must be unique but is not.
     */
    COMMON_VALUE_NOT_UNIQUE("EC0010", "The value is not unique"),

    /**
     * This is a generic name clash in the common group, separate from the area, user and user
     * group name clashes that have their own codes.
     */
    COMMON_NAME_ALREADY_EXIST("EC0011", "Name already exist"),

    /**
     * Reports a failed database operation.
     */
    DATABASE_EXECUTION_ERROR("EC0012", "Database operation failed"),//Database operation error

    /**
     * 账号密码不匹配
     */
    COMMON_USERNAME_PASSWORD_EXCEPTION("EC0013", "common_username_password_exception"),

    /**
     * COMMON_IP_PORT_EXCEPTION=> The IP address or port is wrong, check whether it is correct
     */
    COMMON_IP_PORT_EXCEPTION("EC0014", "common_ip_port_exception"),

    /**
     * Reports an IP range that is not valid.
     */
    COMMON_IP_SCOPE_INVALID("EC0015", "invalid ip scope"),

    /**
     * Reports that the connection limit has been exceeded.
     */
    COMMON_EXCEED_MAX_CONNECTION("EC0016", "Maximum number of connections exceeded"),

    /**
     * OS_NOT_SUPPORTED=> OS not supported
     */
    OS_NOT_SUPPORTED("EC0017", "Not supported by the operating system"),

    /**
     * COMMON_NO_DATA_EXPORT=> no data export
    */
    COMMON_NO_DATA_EXPORT("EC0018", "No data available for export"),

    /**
     * 操作失败
     */
    COMMON_EXECUTION_ERROR("EC0019", "Operation failed"),

    /**
     * CUSTOM_ALARM_FIELD_NOT_SUPPORTED=> Field not supported
     */
    CUSTOM_ALARM_FIELD_NOT_SUPPORTED("EC1001", "Not supported filedName"),

    /**
     * CUSTOM_ALARM_THRESHOLD_CAN_NOT_BE_NEGATIVE=> Threshold can not be a negative number
     */
    CUSTOM_ALARM_THRESHOLD_CAN_NOT_BE_NEGATIVE("EC1002", "Threshold can not be a negative number"),
    /**
     * credential id invalid or not permit
     */
    CREDENTIAL_ID_INVALID_OR_NOT_PERMIT("EC2001", "The credential id is invalid or not owned by the user"),

    /**
     * This follows CREDENTIAL_ID_INVALID_OR_NOT_PERMIT (EC2001) in the same EC2xxx series.
     * CREDENTIAL_IN_USED further down uses an ER code instead.
     */
    CREDENTIAL_NOT_EXIST("EC2002", "Credential does not exist"),

    /*===============================device 网络设备===========================================*/

    /**
     *DEVICE_NOT_EXIST=>device_not_exist
     */
    DEVICE_NOT_EXIST("ED2001" , "device_not_exist"),

    /**
     *REMOTE_DEVICE_NOT_EXIST=>remote_device_not_exist
     */
    REMOTE_DEVICE_NOT_EXIST("ED2002" , "remote_device_not_exist"),


    /**
     *REMOTE_TYPE_NOT_SUPPORT=>shutdown_type_not_support
     */
    REMOTE_TYPE_NOT_SUPPORT("ED2003" , "shutdown_type_not_support"),

    /***
     * DEVICE_CANNOT_BE_MOVED=>Device has schedule settings. Please remove the device from the schedule first.
     */
    DEVICE_CANNOT_BE_MOVED_FOR_SCHEDULE_EXIST("ED2004" , "Device has schedule settings. Please remove the device from the schedule first."),

    /***
     * DEVICE_ID_INVALID_OT_NO_ADMIN_PERMISSION=>Device ID is invalid or does not have administrative privileges
     */

    DEVICE_ID_INVALID_OT_NO_ADMIN_PERMISSION("ED2005" , "Device ID is invalid or does not have administrative privileges"),

    /**
     * DEVICE_CREDENTIAL_TYPE_MISMATCH=>Credential type mismatch
     */
    DEVICE_CREDENTIAL_TYPE_MISMATCH("ED2006" , "Device credential type mismatch"),

    /**
     * DEVICE_COMPOSITE_NOT_EXIST=>composite device not exist
     */
    DEVICE_COMPOSITE_NOT_EXIST("ED2007" , "composite device not exist"),

    /**
     * DEVICE_COMPOSITE_NAME_EXIST=>composite device name already exist
     */
    DEVICE_COMPOSITE_NAME_EXIST("ED2008" , "composite device name already exist"),

    /**
     * DEVICE_ALREADY_ASSIGN_TO_COMPOSITE=>Device is assigned to a different composite
     */
    DEVICE_ALREADY_ASSIGN_TO_COMPOSITE("ED2009" , "The device is assigned to a different composite"),

    /**
     * DEVICE_COMPOSITE_NOT_HAVE_DEVICE=>The composite device does not contain devices
     */
    DEVICE_COMPOSITE_NOT_HAVE_DEVICE("ED2010" , "The composite device does not contain devices"),

    /**
     * POWER_SOURCE_NOT_EXIST=>The power source not exist
     */
    POWER_SOURCE_NOT_EXIST("ED2011" , "The power source not exist"),

    /***
     * DEVICE_CANNOT_BE_MOVED=>Device has been set as power source. Please remove the setting first.
     */
    DEVICE_CANNOT_BE_MOVED_FOR_SHUTDOWN_PROTECT_EXIST("ED2012" , "Device has been set as power source. Please remove the setting first."),

    /***
     * DEVICE_CANNOT_BE_MOVED=>Device is in composite group. Please remove the device from the composite group first.
     */
    DEVICE_CANNOT_BE_MOVED_FOR_COMPOSITE_EXIST("ED2013" , "Device is in composite group. Please remove the device from the composite group first."),

    /***
     * DEVICE_SPS_SCAN_NULL=>The SPS search result is 0, please check the IP
     */
    DEVICE_SPS_SCAN_NULL("ED2014","The SPS search result is 0, please check the IP"),

    /***
     * DEVICE_SPS_SCAN_OK_ADD_FAIL=>The SPS(ip) search succeeds, but the addition fails, check the sps username、password、lock state
     */
    DEVICE_SPS_SCAN_OK_ADD_FAIL("ED2015","The SPS({0}) search succeeds, but the addition fails, check the sps username、password、lock state"),

    /***
     * DEVICE_SPS_SCAN_OK_ADD_SOME_FAIL => The SPS search is successful, but some of the partial additions are successful and some are added unsuccessfully, please check the username and password
     */
    DEVICE_SPS_SCAN_OK_ADD_SOME_FAIL("ED2016","The SPS search is successful, " +
            "but some of the partial additions are successful and some are added unsuccessfully, please check the username and password"),

    /***
     * DEVICE_NOT_CONFIG_POWER_SOURCE => power source is not configured
     */
    DEVICE_NOT_CONFIG_POWER_SOURCE("ED2017","Power source is not configured"),

    /**
     * DEVICE_SHUT_DOWN_ACTION_NOT_EXIST => the shutdown action not exist
     */
    DEVICE_SHUT_DOWN_ACTION_NOT_EXIST("ED2018","Shutdown action not exist"),

    /**
     * DEVICE_NOT_MATCH_SHUT_DOWN_ACTION => the shutdown action not match shutdown type
     */
    DEVICE_NOT_MATCH_SHUT_DOWN_ACTION("ED2019","Shutdown action not match shutdown type"),
    /**
     * DEVICE_SHUT_DOWN_NOT_CONNECTED => the shutdown device is not connected
     */
    DEVICE_SHUT_DOWN_NOT_CONNECTED("ED2020","Shutdown device is not connected"),

    /**
     * Rejects a change to a criticality value that was detected automatically as infrastructure.
     */
    DEVICE_INFRA_NOT_ALLOW_MODIFY("ED2021","Criticality(Infrastructure (autodectected)) is not allowed to be modified"),
    /***
     * device can not be activated=>DEVICE_CANNOT_BE_ACTIVATED
     */
    DEVICE_CANNOT_BE_ACTIVATED("ED2022","Device cannot be activated. The license type does not support this device or the number exceeds the limit."),

    /**
     * Reports that the storage node is already powered on.
     */
    STORAGE_NODE_ALREADY_POWER_ON("ED2023","Storage node is powered on"),

    /**
     * Criticality cannot be set on virtual machines of a standalone ESXi host.
     */
    ESXI_SERVER_VM_NOT_ALLOW_MODIFY("ED2024","The standalone version of ESXi virtual machines does not allow for criticality settings."),

    /**********************************job 定时任务**********************************************/

    /**
     * 定时任务创建失败
     */
    JOB_CREATE_FAILED("EJ9000", "定时任务创建失败"),
    /**
     * 定时任务不存在
     */
    JOB_NOT_EXISTS("EJ9001", "定时任务不存在"),
    /**
     * 定时任务 Handler 已经存在
     */
    JOB_HANDLER_EXISTS("EJ9002", "定时任务的处理器已经存在"),
    /**
     * 只能开启或关闭
     */
    JOB_CHANGE_STATUS_INVALID("EJ9003", "只允许修改为开启或者关闭状态"),
    /**
     * 定时任务处于该状态
     **/
    JOB_CHANGE_STATUS_EQUALS("EJ9004", "定时任务已经处于该状态，无需修改"),
    /**
     * 只有开启状态的任务，才可以修改
     **/
    JOB_UPDATE_ONLY_NORMAL_STATUS("EJ9005", "只有开启状态的任务，才可以修改"),

    /**
     * The message reports an incorrect CRON expression.
     */
    JOB_CRON_EXPRESSION_VALID("EJ9006", "CRON 表达式不正确"),

    /**
     * The message says the end time cannot be earlier than the start time.
     */
    JOB_TimeCompare_Exception("EJ9007", "结束时间不能早于开始时间"),
    JOB_TimeCompareWithDateTimeOfOnce_Exception("EJ9008", "单次任务提醒时间不能早于当前系统时间"),

    /**********************************MQTT**************************************************************************/
    /**
     * MQTT_CID_CANT_NULL=>clientId can not be null
     */
    MQTT_CID_CANT_NULL("EM8001" , "clientId can not be null"),

    /**
     * MQTT_USERNAME_CANT_NULL=>mqtt username can not be null
     */
    MQTT_USERNAME_CANT_NULL("EM8002" , "mqtt username can not be null"),

    /**
     * MQTT_PWD_CANT_NULL=>mqtt password can not be null
     */
    MQTT_PWD_CANT_NULL("EM8003" , "mqtt password can not be null"),

    /**
     * MQTT_USERNAME_LENGTH_LIMIT=>mqtt username length limit(8-255)
     */
    MQTT_USERNAME_LENGTH_LIMIT("EM8004" , "mqtt username length limit(8-255)"),

    /**
     * MQTT_SEND_FAIL=>mqtt send failed
     */
    MQTT_SEND_FAIL("EM8005" , "mqtt send failed"),

    /**
     * MQTT_CID_EXIST=>clientId already exist
     */
    MQTT_CID_EXIST("EM8006" , "clientId already exist"),

    /**
     * Sending the mail failed. The message points to the SMTP service configuration.
     */
    NOTIFICATION_MAIL_SEND_ERROR("EN6001","Email sending failed,lease check if the SMTP service configuration is correct"),

    /**
     * Connecting to the mail server failed. This uses the same SMTP hint as EN6001.
     */
    NOTIFICATION_MAIL_CONN_ERROR("EN6002","Email connected failed,lease check if the SMTP service configuration is correct"),

    /**
     * No SMTP configuration is present.
     */
    NOTIFICATION_SMTP_NOT_CONFIGURE("EN6003","The smtp is not configured"),

    /**
     * An SMTP configuration exists but is not enabled.
     */
    NOTIFICATION_SMTP_NOT_ENABLED("EN6004","The smtp configuration is not enabled"),

    /**
     * The email title must not be empty.
     */
    NOTIFICATION_MAIL_TITLE_NOT_NULL("EN6005","The email title cannot be empty"),

    /*************************************sps************************************************************************/
    SPS_NOT_EXIST("EP3001" , "sps not exist"),

    /**
     * A shutdown-related SPS parameter is outside its limit.
     */
    SPS_PARAMS_LIMIT("EP3002" , "sps params limit"),

    /**
     * Reports that no SPS client exists.
     */
    SPS_CLIENT_NOT_EXIST("EP3003" , "sps client not exist"),

    /**
     * Reports a failed SPS login.
     */
    SPS_LOGIN_FAILED("EP3005" , "sps login failed"),

    /**
     * Reports that a remote setting on the SPS failed.
     */
    SPS_REMOTE_SET_FAILED("EP3006" , "sps remote set failed"),

    /*************************************SHUT_DOWN_CONDITION*********************************************************/

    SHUTDOWN_CONDITION_NOT_EXIST("ESD3001" , "shut down condition not exist"),

    /**
     * This is the duplicate case for SHUTDOWN_CONDITION_NOT_EXIST.
     */
    SHUTDOWN_CONDITION_EXIST("ESD3002" , "shut down condition already exist"),

    /**
     * The ESD3003 to ESD3010 codes each mark one required shutdown-condition field left null, one
     * code per field.
     */
    SCRIPT_EXE_TIME_OUT_NOT_NULL("ESD3003" , "scriptExeTimeout not null"),

    /**
     * The message is in upper case, unlike its neighbours.
     */
    IS_SCRIPT_EXE_SERVICE_NOT_NULL("ESD3004" , "IS SCRIPT EXE SERVICE NOT_NULL"),

    /**
     * Reports that the shutdown delay is missing.
     */
    SHUTDOWN_DELAY_NOT_NULL("ESD3005" , "shut down delay not null"),

    /**
     * Reports that the shutdown duration is missing.
     */
    SHUTDOWN_DURATION_NOT_NULL("ESD3006" , "shut down duration not null"),

    /**
     * Reports that the shutdown timeout is missing.
     */
    SHUTDOWN_TIMEOUT_NOT_NULL("ESD3007" , "shut down timeout not null"),

    /**
     * Reports that the flag for shutting down VMs is missing.
     */
    IS_SHUTDOWN_VMS_NOT_NULL("ESD3008" , "is shutdown vms not null"),

    /**
     * Reports that the migration timeout is missing.
     */
    MIGRATE_TIME_OUT_NOT_NULL("ESD3009" , "migrate timeout not null"),

    /**
     * Reports that the flag for auto-starting non-critical VMs is missing.
     */
    IS_AUTO_START_UN_CRITICAL_VMS_NOT_NULL("ESD3010" , "isAutoStartUncriticalVms not null"),
    /*脚本设置*/
    SCRIPT_NOT_EXIST("ESD3011" , "script is not exist"),

    /**
     * Used for a value that is too large or too small, where no more specific code fits.
     */
    UN_REASONABLE_VALUE_SETTING("ESD3012" , "Unreasonable value settings,please check whether the value is too large or too small"),
    /*自定义shutdown*/
    CUSTOM_ACTION_NOT_NULL("ESD3013" , "custom action can not be null"),

    /********************************resource 资源********************************************************************/

    RESOURCE_NOT_EXIST("ER1071" , "resource not exist"),
    // port can not be use
    RESOURCE_PORT_CAN_NOT_BE_USED("ER1072","port can not be used"),
    //Please upload the certificate
    RESOURCE_CERT_NOT_UPLOAD("ER1073","Please upload the certificate"),
    //Please enter the certificate password
    RESOURCE_CERT_PASSWORD_CAN_NOT_BLANK("ER1074","Please enter the certificate password"),
    //Certificate password verification failed
    RESOURCE_CERT_PASSWORD_VALID_FAILED("ER1075","The certificate password verification failed"),
    // http port can not be use
    RESOURCE_HTTP_PORT_CAN_NOT_BE_USED("ER1076","http port can not be used"),
    // http and https port can not be same
    RESOURCE_HTTP_HTTPS_PORT_CAN_NOT_BE_SAME("ER1077","The http port and the https port cannot be the same port"),
    // port range 1-65535
    RESOURCE_PORT_OUT_OF_RANGE("ER1078","port only can be 1~65535"),
    RESOURCE_VOICE_SIZE_NOT_MATCH("ER1079","Voice file size does not match the required range (20KB~2MB)"),
    RESOURCE_FILE_MAX_SIZE_EXCEPTION("ER1080","Maximum upload size exceeded"),

    /******************************system 系统错误************************************************************/
    /**
     * 系统错误
     */
    SYSTEM_EXECUTION_ERROR("ES0000", "System error"),
    /**
     * 空指针异常
     */
    SYSTEM_NULL_POINTER_ERROR("ES0001", "Null pointer exception, please contact the system administrator."),
    /**
     * Test action type not support
     */
    SCHEDULE_TEST_TYPE_NOT_SUPPORTED("ES1000","Test action type not supported by device"),
    /**
     * Shutdown action type not support
     */
    SCHEDULE_SHUTDOWN_NOT_SUPPORTED("ES1001","Shutdown action not supported by device"),
    /***********************************sendTask**********************************************************************/


    SEND_TASK_IN_PROGRESS("ES2000","There is a sending task in progress, please try again later."),

    /**
     * The ES2001 to ES2008 codes cover SMS sending and modem setup.
     */
    SMS_SEND_FAILED("ES2001","SMS failed to send."),

    /**
     * Reports that the modem is not connected.
     */
    SMS_MODEM_NOT_CONNECTED("ES2002","Modem not connected."),

    /**
     * Reports a failed PIN code check.
     */
    SMS_MODEM_PIN_CODE_VERIFICATION_ERROR("ES2003","PIN code verification failed."),

    /**
     * Reports that no COM port is configured for the modem.
     */
    SMS_MODEM_PORT_NOT_CONFIGURED("ES2004","Modem com port not configured."),

    /**
     * Reports that no phone number format is set.
     */
    SMS_PHONE_FORMAT_NOT_SET("ES2005","Phone number format not set."),

    /**
     * Reports that no PIN code is set.
     */
    SMS_PIN_CODE_NOT_SET("ES2006","PIN code not set."),
    SMS_MODEM_SIM_STATUS_QUERY_ERROR("ES2007","Failed to query SIM card status."),
    SMS_MODEM_PIN_CODE_SEND_ERROR("ES2008","Failed to submit PIN code."),
    /**************************************** Outbound *****************************************************************/
    /**
     * DEVICE_SEARCH_TASK_IN_PROGRESS => There is a device search task in progress
     */
    DEVICE_SEARCH_TASK_IN_PROGRESS("ET5001","The last device search task is still in progress"),

    /**
     * Rejects an IP address that another device already uses.
     */
    DEVICE_IP_ALREADY_BEEN_USED("ET5002","A device with this IP already exists"),

    /**
     * Serial ports are added only when the system detects them, never by hand.
     */
    COM_PORT_CAN_NOT_BE_ADDED_MANUALLY("ET5003","Can't add Serial Port manually. It should be detected automatically by system."),

    /**
     * Reports a serial port that already exists.
     */
    COM_PORT_CAN_NOT_BE_ADDED_FOR_ALREADY_EXIST("ET5004","This serial port already exist."),

    /**
     * The ET5005 to ET5009 codes each give one reason why a serial port cannot be deleted. ET5007
     * is the case where the port does not exist.
     */
    COM_PORT_CAN_NOT_BE_DELETED_FOR_IN_USING_BY_DEVICE("ET5005","This serial port can't be deleted for it's using by device."),

    /**
     * The port is in use by the SMS modem.
     */
    COM_PORT_CAN_NOT_BE_DELETED_FOR_IN_USING_BY_SMS("ET5006","This serial port can't be deleted for it's using by SMS Modem."),

    /**
     * The port does not exist.
     */
    COM_PORT_CAN_NOT_BE_DELETED_FOR_NOT_EXIST("ET5007","This serial port can't be deleted for it's not exist in system."),

    /**
     * The port is in use by a device search task.
     */
    COM_PORT_CAN_NOT_BE_DELETED_FOR_IN_USING_BY_SEARCHING("ET5008","This serial port can't be deleted for it's using by device searching task."),

    /**
     * The port was detected automatically by the system and cannot be removed by hand.
     */
    COM_PORT_CAN_NOT_BE_DELETED_MANUALLY("ET5009","This serial port can't be deleted for it is detected automatically by system."),

    /**
     * This is used when the port does not exist, outside the delete path.
     */
    COM_PORT_NOT_EXIST("ET5010","This serial port does not exist."),

    /**
     * Reports a serial port that is already in use.
     */
    COM_PORT_IN_USED("ET5011","This serial port already in used."),

    /**
     * Reports a baud rate mismatch.
     */
    BAUD_RATE_MISMATCH("ET5012","Baud rate mismatch."),

    /**
     * Reports a slave ID that is already in use.
     */
    SLAVE_ID_IN_USED("ET5013","Slave ID already in used."),

    /**
     * Only Serial (RS232) ports are accepted here.
     */
    COM_PORT_TYPE_INCORRECT("ET5014","Incorrect port type. Serial (RS232) is expected."),

    /**
     * Reports a failure to open the serial port.
     */
    COM_PORT_FAILED_TO_OPEN("ET5015","Failed to open the serial port."),

    /**
     * Reports that no baud rate is set.
     */
    BAUD_RATE_NOT_SET("ET5016","Baud rate not set."),

    /**
     * Reports a port that is already in use.
     */
    PORT_ALREADY_IN_USE("ET5017","Port already in use."),

    /**
     * Reports a failure to create the SNMP trap receiver.
     */
    SNMP_TRAP_RECEIVER_CREATE_ERROR("ET5018","An error occurred while creating trap receiver."),



    /*****************************用户校验********************************************************************/
    /**
     *user not exist or password error
     */
    USER_PWD_ERROR("EU1000" , "user not exist or password error"),

    /**
     * Reports a login error.
     */
    USER_LOGIN_ERROR("EU1001" , "Login error"),

    /**
     * Reports an invalid user name or password.
     */
    USER_INVALID_ACCOUNT("EU1002" , "Invalid user name or password"),

    /**
     * Reports a failure to get the user id.
     */
    USER_ID_EXCEPTION("EU1003" , "Get user id exception"),

    /**
     * Reports a failure to get the user name.
     */
    USER_USERNAME_EXCEPTION("EU1004" , "Get user name exception"),

    /**
     * Reports a failure to get the user information.
     */
    USER_INFO_EXCEPTION("EU1005" , "Get user information exception"),

    /**
     * LDAP login must be enabled before it can be used.
     */
    USER_LDAP_LOGIN_DISABLE("EU1006" , "LDAP login is not enabled. Please enable LDAP login first"),

    /**
     * USER_NOT_EXIST=>user not exist
     */
    USER_NOT_EXIST("EU1011" , "user not exist"),

    /**
     * USER_MAIL_EXIST=>user email already exist
     */
    USER_MAIL_EXIST("EU1012" , "user email already exist"),

    /**
     * USER_PHONE_EXIST=>user phone already exist
     */
    USER_PHONE_EXIST("EU1013" , "user phone already exist"),

    /**
     * USER_NAME_EXIST=>user name already exist
     */
    USER_NAME_EXIST("EU1014" , "user name already exist"),

    /**
     * USER_NOT_ENABLED=>user is not enabled
     */
    USER_NOT_ENABLED("EU1015" , "user is not enabled"),
    /**
     * USER_LOCKED=>user is lock
     */
    USER_LOCKED("EU1016" , "user is lock"),

    /**
     *USER_CURRENT=>current user can not be deleted
     */
    USER_CURRENT("EU1017" , "current user can not be deleted"),
    /**
     *USER_ADMIN=>admin user can not be operated
     */
    USER_ADMIN("EU1018" , "admin user can not be operated"),

    /**
     * PASSWORD_CAN_NOT_EQUAL => The new password cannot be the same as the old password
     */
    PASSWORD_CAN_NOT_EQUAL("EU1019", "The new password cannot be the same as the old password"),

    /**
     * PASSWORD_OLD_VALID_FAIL => Old password validation failed
     */
    PASSWORD_OLD_VALID_FAIL("EU1020", "Old password validation failed"),

    /**
     * USER_PHONE_WRONG => Wrong phone number
     */
    USER_PHONE_WRONG("EU1021", "Wrong phone number"),

    /**
     * USER_EMAIL_WRONG => Wrong email address
     */
    USER_EMAIL_WRONG("EU1022", "Wrong email address"),

    /**
     * VALIDATION_CODE_EXPIRED => The verification code has expired
     */
    VALIDATION_CODE_EXPIRED("EU1023", "The verification code has expired"),

    /**
     * VALIDATION_CODE_INCORRECT => The verification code is incorrect
     */
    VALIDATION_CODE_INCORRECT("EU1024", "The verification is incorrect"),

    /**
     * USER_PASSWORD_EXPIRES
     */
    USER_PASSWORD_EXPIRES("EU1025", "account password expires"),

    /**
     * USER_FIRST_LOGIN => password must be changed at first login
     */
    USER_FIRST_LOGIN("EU1026", "user.password.need.change.for.login.first.time"),

    /**
     * OPERATION_NOT_SUPPORT_VALIDATION_TYPE => LDAP user operations are not supported
     */
    OPERATION_NOT_SUPPORT_VALIDATION_TYPE("EU1027", "LDAP user operations are not supported"),

    /**
     * VALIDATION_CODE_ALREADY_SENT => The verification code has been sent
     */
    VALIDATION_CODE_ALREADY_SENT("EU1028", "The verification code has sent"),

    /**
     * This carries an EU code but concerns event subscriptions. SMS notification needs a bound
     * phone number.
     */
    EVENT_CONFIG_USER_NOT_ASSIGN_PHONE("EU1029", "Mobile phone number is not bound, SMS notification cannot be set for event subscription."),

    /**
     * Email notification needs a bound email address.
     */
    EVENT_CONFIG_USER_NOT_ASSIGN_EMAIL("EU1030", "Email is not bound, email notification cannot be set for event subscription."),

    /**
     * USER_GROUP_NOT_EXIST=>user group not exist
     */
    USER_GROUP_NOT_EXIST("EU1031" , "user group not exist"),

    /**
     * USER_GROUP_NAME_ALREADY_EXIST=>user group name already exist
     */
    USER_GROUP_NAME_ALREADY_EXIST("EU1032" , "user group name already exist"),

    /**
     * USER_PWD_INVALID=>the password is invalid
     */
    USER_PWD_INVALID("EU1033" , "user.password.not.match"),

    /**
     * USER_GROUP_DEFAULT=>default user group can not operate
     */
    USER_GROUP_DEFAULT("EU1034" , "category=0,default user group can not be operated"),

    /**
     * USER_GROUP_ALREADY_ASSIGN=>user group already assign user,can not be deleted
     */
    USER_GROUP_ALREADY_ASSIGN("EU1035" , "user group already assign user,can not be deleted"),

    /**
     * USER_GROUP_ADMIN=>admin group can not operate
     */
    USER_GROUP_ADMIN("EU1036" , "admin group can not be operated"),

    /**
     * VCENTER_NOT_EXIST=>vcenter not exist
     */
    VCENTER_NOT_EXIST("EV3007" , "vCenter not exist"),

    /**
     * ESXI_HOST_NOT_EXIST=>esxi host not exist
     */
    ESXI_HOST_NOT_EXIST("EV3008" , "Esxi host not exist"),

    /**
     * ESXI_HOST_IN_VCENTER_CAN_NOT_DELETE=> ESXi hosts that belong to vCenter cannot be deleted
     */
    ESXI_HOST_IN_VCENTER_CAN_NOT_DELETE("EV3009" , "ESXi hosts that belong to vCenter cannot be deleted"),

    /**
     * ESXI_HOST_IN_VCENTER=>esxi is already in vCenter
     */
    ESXI_HOST_IN_VCENTER("EV3010" , "Esxi host already belong to vCenter"),

    /**
     * VMWARE_TYPE_ERROR=>VMWARE type error
     */
    VMWARE_TYPE_ERROR("EV3011" , "shutdown type not true"),

    /**
     * ESXI_HOST_IN_ESXI_SERVER=>esxi is already in ESXI_SERVER
     */
    ESXI_HOST_IN_ESXI_SERVER("EV3012" , "Esxi host already belong to EsxiServer"),
    NOT_FOUND_CLUSTER_IN_VCENTER("EV3013","not found cluster"),
    NOT_FOUND_SERVICE_INSTANCE("EV3014","not found service instance"),
    VCENTER_ACCOUNT_NOT_MATCH_SELECTED_TYPE("EV3015","The selected type does not match the vCenter account."),
    ESXI_ACCOUNT_NOT_MATCH_SELECTED_TYPE("EV3016","The selected type does not match the Esxi Server account."),
    /*===============================WOL===============================*/
    /**
     * MAC Address already exists.
     */
    WOL_MAC_ALREADY_EXIST("EW0000", "MAC Address already exists."),
    /**
     * Failed to update wake on lan MAC address.
     */
    WOL_UPDATE_FAILED("EW0001", "Failed to update wake on lan MAC address."),
    /**
     * Failed to send wake on lan package.
     */
    WOL_TEST_FAILED("EW0002", "Failed to send wake on lan package."),
    /**
     * Invalid MAC address.
     */
    MAC_ADDRESS_INVALID("EW0003","Invalid MAC address."),

    /*===============================CredentialId start===========================================*/
    /**
     * CREDENTIAL_IN_USED=>credential is in used,can not be deleted
     */
    CREDENTIAL_IN_USED("ER7001" , "Credential is in used, can not be deleted."),

    /*===============================NetApp===========================================*/
    /**
     * NET_APP_IP=>netapp ip error
     */
    NET_APP_IP("ENA400" , "net_app_ip"),

    /**
     * NET_APP_UNAUTHORIZED=>netapp unauthorized
     */
    NET_APP_UNAUTHORIZED("ENA401" , "net_app_unauthorized"),

    /**
     * "NET_APP_CONDITION","NetApp can not set EnergyConditions"
     */
    NET_APP_CONDITION_LIMIT("ENA402","netapp cluster,vcenter server,vm can not set shutdown condition"),

    /**
     * "NET_APP_ACTION","NetApp can not set EnergyActions"
     */
    NET_APP_ACTION_LIMIT("ENA403","netapp cluster,vcenter server,vm can not set shutdown action"),

    /**
     * NET_APP_CONNECTION=>connection refused
     */
    NET_APP_CONNECTION("ENA404","Connection refused, check if the IP is correct or if the network is available"),

    /**
     * IPMI_SESSION_SERVICE_FAIL=>IPMI session service is abnormal
     */
    IPMI_SESSION_SERVICE_FAIL("ENA405","The IPMI session service is abnormal, please check whether the machine is running normally"),

    /**
     * NET_APP_TIME_OUT=>net app connect timeout
     */
    NET_APP_TIME_OUT("ENA406","net app connect timeout"),


    /**
     * This is the read-timeout counterpart of NET_APP_TIME_OUT, which covers the connect timeout.
     */
    NET_APP_READ_TIME_OUT("ENA407","net app read timeout"),


    /**
     * Reports an IPMI connect timeout.
     */
    IPMI_TIME_OUT("ENA408","ipmi connect timeout"),



    /*===============================lan start===========================================*/
    /**
     * DEVICE_CANNOT_CARRY_OUT_TEST_NOW=>device cannot carry out battery test now
     */
    DEVICE_CANNOT_CARRY_OUT_TEST_NOW("LS0001" , "Device cannot carry out battery test now"),

    /**
     * DEVICE_CANNOT_CARRY_OUT_SCHEDULE_SHUTDOWN_NOW=>device is abnormal, cannot carry out shutdown now
     */
    DEVICE_CANNOT_CARRY_OUT_SCHEDULE_SHUTDOWN_NOW("LS0002" , "Device is abnormal, cannot carry out shutdown now"),

    /**
     * DEVICE_COMMUNICATION_LOST=>Device communication lost
     */
    DEVICE_COMMUNICATION_LOST("LS0003" , "Device communication lost"),

    /**
     * CMD_NOT_SUPPORTED=>Command not supported
     */
    CMD_NOT_SUPPORTED("LS0004" , "Command not supported"),

    /**
     * SKIP_SCHEDULE_TEST=>battery already discharged during the cycle, test skipped
     */
    SKIP_SCHEDULE_TEST("LS0005" , "Skipping the test because the battery has been discharged during the cycle"),



    /*============================SSH 执行============================*/

    SSH_CONNECTION_FAIL("SSH001" , "SSH connection failed, check the connection information"),

    /**
     * Reports an SSH connection timeout.
     */
    SSH_CONNECTION_TIMEOUT("SSH002" , "SSH connection timeout"),

    /**
     * Reports that SSH lacks the needed permissions.
     */
    SSH_HAVE_NOT_PERMISSIONS("SSH003" , "No permissions"),

    /**
     * Reports that an SSH command failed to run.
     */
    SSH_CMD_RUN_FAILED("SSH004" , "SSH command run failed"),

    /**
     * Reports a script that is not executable.
     */
    SCRIPT_CAN_NOT_EXE("SSH005" , "The script is not executable"),

    /**
     * Reports that script execution timed out.
     */
    SCRIPT_EXE_TIME_OUT("SSH006" , "Script execution timed out"),

    /**
     * Reports an exception during script execution.
     */
    SCRIPT_EXE_EXCEPTION("SSH007" , "Script execution exception"),


    /**
     * The CMD codes cover shutdown, hibernate and general command runs, each split into an
     * exception case and a timeout case.
     */
    SHUTDOWN_EXE_EXCEPTION("CMD001" , "shutdown execution exception"),

    /**
     * Reports that the shutdown timed out.
     */
    SHUTDOWN_EXE_TIME_OUT("CMD002" , "shutdown execution timed out"),

    /**
     * Reports an exception during hibernate.
     */
    HIBERNATE_EXE_EXCEPTION("CMD003" , "hibernate execution exception"),

    /**
     * Reports that the hibernate timed out.
     */
    HIBERNATE_EXE_TIME_OUT("CMD004" , "hibernate execution timed out"),

    /**
     * Reports a failed command run.
     */
    COMMAND_RUN_FAILED("CMD005" , "command run failed"),


    /*===============================file===========================================*/

    SCRIPT_EXTENSION_NOT_ALLOW("EF0001" , "File extensions that are not allowed,only allow(sh,bat,bash)"),

    /**
     * Only the jks extension is accepted for certificates.
     */
    CERT_EXTENSION_NOT_ALLOW("EF0002" , "File extensions that are not allowed,only allow(jks)"),

    /**
     * An uploaded file must not be empty.
     */
    FILE_EMPTY_NOT_ALLOW("EF0003" , "The file content cannot be empty"),

    /**
     * Only KEY or key is accepted as the license file extension.
     */
    LICENSE_EXTENSION_NOT_ALLOW("EF0004" , "File extensions that are not allowed,only allow(KEY,key)"),
    VOICE_EXTENSION_NOT_ALLOW("EF0005","File extensions that are not allowed,only allow(wav,WAV)"),
    LICENSE_NOT_SUPPORT_FUNCTION_KEY("EL1000","license not support function."),

    /**
     * 暂未登录或token已经过期
     */
    UNAUTHORIZED("401", "You haven't logged in or the token has expired"),

    /**
     * 没有相关权限
     */
    FORBIDDEN("403", "There are no relevant permissions"),

    /**
     * 请求过多
     */
    RATE_LIMIT("SYS429", "Too Many Requests");

    /**
     * code and message are assigned only in the constructor. Nothing in this enum changes them
     * afterwards, so each constant keeps the pair it was declared with.
     */
    private String code;
    private String message;

    /**
     * Enum constructors are called only by the constant declarations above. Adding a constant
     * therefore means supplying both a code and a message, and the code must not repeat an earlier
     * one or getOne will never return the new constant.
     */
    ResultCode(String code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * Returns the value that getOne matches against, so getOne(x.getCode()) gives back x.
     */
    @Override
    public String getCode() {
        return code;
    }

    /**
     * Returns the stored text unchanged. For DEVICE_SPS_SCAN_OK_ADD_FAIL this includes the literal
     * {0} placeholder, which nothing in this enum fills in.
     */
    @Override
    public String getMessage() {
        return message;
    }

    /**
     * Finds the constant whose code equals the given string exactly; the match is case-sensitive
     * and does not trim spaces. It returns null for an unknown code and also for a null argument,
     * so callers must check for null before they call getCode or getMessage on the result.
     */
    public static ResultCode getOne(String code) {
        // values() returns a fresh copy of the constants array on every call, so each lookup walks
        // the whole list in declaration order. If two constants ever share a code, the one
        // declared earlier always wins and the later one can never be found this way.
        for (ResultCode item : ResultCode.values()) {
            // The comparison is called on item.code and not on the argument. Every constant passes
            // a literal code, so item.code is never null, and a null argument simply fails to
            // match instead of throwing NullPointerException.
            if (item.code.equals(code)) {
                return item;
            }
        }
        // Reached only when no constant matches. Gaps in a numbering series, such as the missing
        // EP3004 between SPS_CLIENT_NOT_EXIST and SPS_LOGIN_FAILED, end here too.
        return null;
    }

    public static ResultCode fromCode(String code) {
        return getOne(code);
    }
}
