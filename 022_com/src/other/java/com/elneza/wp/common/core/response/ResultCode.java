/*
 * Holds the fixed catalogue of result codes, each pairing a short string code with a default
 * message and grouped by module under header comments. Most codes are a module prefix beginning
 * with E plus digits, while a few use other forms such as "SSH001", "CMD001", "LS0001", bare "401"
 * and "403", and "SYS429". SUCCESS with "000000" marks the success case, and every other constant
 * names a specific condition, mostly an error. Each constant keeps its code and message in final
 * fields set by the constructor and returns them through the getCode and getMessage overrides.
 * fromCode goes the other way, turning a code string into its constant by scanning all constants,
 * so it relies on every code being distinct, which holds for the constants declared here.
 */
package com.elneza.wp.common.core.response;

/**
 * Because this is an enum, the constants are the only instances, and callers can compare results
 * by identity or switch on them. Implementing IResultCode lets code that needs only a code and a
 * message accept these constants through that interface type.
 */
public enum ResultCode implements IResultCode{

    /**请在此处，按功能模块类别，注册错误码******************/

    SUCCESS("000000", "OK"),

    /******Area******************/
    AREA_NAME_EXIST("EA1061","Area name already exist"),
    /**
     * Area codes run from EA1061 to EA1075 with no gaps. A new area constant should take the next
     * free number so that fromCode still finds exactly one match.
     */
    AREA_NOT_EXIST("EA1062","Area not exist"),
    AREA_CHILD_EXIST("EA1063","Subareas exist and are not allowed to be deleted"),
    AREA_ASSIGNED_USER_GROUP("EA1064","The area has a user group assigned and is not allowed to be deleted"),
    AREA_PARENT_NOT_EXIST("EA1065","Area parent not exist"),
    AREA_LEVEL2_CANNOT_ADD_SUBAREA("EA1066","Level2 area can not add sub area"),
    AREA_ROOT("EA1067","Root area can not be operated"),
    AREA_PERMISSION_ADMIN("EA1068","admin area permission can not be operated"),
    AREA_NO_ADMIN_PERMISSION("EA1069","No area management permissions"),
    /**
     * This constant and DEVICE_SERVER_NOT_IN_SAME_AREA (EA1073) carry the same message text. A
     * client can tell the two cases apart only by the code string, never by the message.
     */
    DEVICE_NOT_IN_SAME_AREA("EA1070","Devices must be in the same area"),
    AREA_PERMISSION_LEVEL_NOT_SUPPORT("EA1071","Area permission level not support"),
    AREA_CAN_NOT_MOVE("EA1072","Moving the site is prohibited"),
    DEVICE_SERVER_NOT_IN_SAME_AREA("EA1073","Devices must be in the same area"),
    AREA_ASSIGNED_UPS("EA1074","There is a UPS device under the area"),
    AREA_ASSIGNED_REMOTE_DEVICE("EA1075","There is a remote asset under the area"),
    /*****Common-0002~0019**********/
    COMMON_NO_PERMISSION("EC0002", "No permission to perform this operation"),
    /**
     * EC0003 and EC0004 both describe a bad parameter. The code chosen by the thrower, not the
     * wording, is what fromCode will map back.
     */
    COMMON_PARAMETER_INVALID("EC0003", "Parameter is invalid"),
    COMMON_PARAMETER_NOT_MEET_SPEC("EC0004", "The parameter does not meet the specification"),
    COMMON_DATETIME_PARSE_EXCEPTION("EC0005", "DateTime Parse Exception, please check datetime format"),
    COMMON_LANG_NOT_SUPPORT("EC0006","this language is not supported" ),
    COMMON_EMAIL_FORMAT_NOT_CORRECT("EC0007","email format is incorrect"),
    COMMON_OBJECT_NOT_EXIST("EC0008","Object not exist"),
    COMMON_NO_DATA_PERMISSION("EC0009","no data permission"),
    COMMON_VALUE_NOT_UNIQUE("EC0010","The value is not unique"),
    COMMON_NAME_ALREADY_EXIST("EC0011","Name already exist"),
    DATABASE_EXECUTION_ERROR("EC0012", "Database operation failed"),
    /**
     * Some messages, like this one, are lowercase identifiers rather than readable sentences. They
     * are stored and returned by getMessage exactly as written, so any translation must happen
     * wherever the message is consumed.
     */
    COMMON_USERNAME_PASSWORD_EXCEPTION("EC0013","common_username_password_exception"),
    COMMON_IP_PORT_EXCEPTION("EC0014","common_ip_port_exception"),
    COMMON_IP_SCOPE_INVALID("EC0015","invalid ip scope"),
    COMMON_EXCEED_MAX_CONNECTION("EC0016","Maximum number of connections exceeded"),
    OS_NOT_SUPPORTED("EC0017","Not supported by the operating system"),
    COMMON_NO_DATA_EXPORT("EC0018","No data available for export"),
    COMMON_EXECUTION_ERROR("EC0019","Operation failed"),
    /*****custom**************/
    CUSTOM_ALARM_FIELD_NOT_SUPPORTED("EC1001","Not supported filedName"),
    /**
     * Custom alarm codes share the EC prefix with the common group but sit in the 1000 range. The
     * common group stays within EC0002 to EC0019 and credentials use EC2001 and up, so the ranges
     * never collide.
     */
    CUSTOM_ALARM_THRESHOLD_CAN_NOT_BE_NEGATIVE("EC1002","Threshold can not be a negative number"),
    /****Credential**********/
    CREDENTIAL_ID_INVALID_OR_NOT_PERMIT("EC2001","The credential id is invalid or not owned by the user"),
    CREDENTIAL_NOT_EXIST("EC2002","Credential does not exist"),
    /**** Device *************/
    DEVICE_NOT_EXIST("ED2001","device_not_exist"),
    /**
     * ED2002 and ED2003 return identifier-style messages, while later device codes carry full
     * sentences. getMessage returns each one unchanged.
     */
    REMOTE_DEVICE_NOT_EXIST("ED2002","remote_device_not_exist"),
    REMOTE_TYPE_NOT_SUPPORT("ED2003","shutdown_type_not_support"),
    DEVICE_CANNOT_BE_MOVED_FOR_SCHEDULE_EXIST("ED2004","Device has schedule settings. Please remove the device from the schedule first."),
    DEVICE_ID_INVALID_OT_NO_ADMIN_PERMISSION("ED2005","Device ID is invalid or does not have administrative privileges"),
    DEVICE_CREDENTIAL_TYPE_MISMATCH("ED2006","Device credential type mismatch"),
    DEVICE_COMPOSITE_NOT_EXIST("ED2007","composite device not exist"),
    DEVICE_COMPOSITE_NAME_EXIST("ED2008","composite device name already exist"),
    DEVICE_ALREADY_ASSIGN_TO_COMPOSITE("ED2009","The device is assigned to a different composite"),
    DEVICE_COMPOSITE_NOT_HAVE_DEVICE("ED2010","The composite device does not contain devices"),
    POWER_SOURCE_NOT_EXIST("ED2011","The power source not exist"),
    DEVICE_CANNOT_BE_MOVED_FOR_SHUTDOWN_PROTECT_EXIST("ED2012","Device has been set as power source. Please remove the setting first."),
    DEVICE_CANNOT_BE_MOVED_FOR_COMPOSITE_EXIST("ED2013","Device is in composite group. Please remove the device from the composite group first."),
    DEVICE_SPS_SCAN_NULL("ED2014","The SPS search result is 0, please check the IP"),
    /**
     * This message contains a "{0}" placeholder. The enum stores it literally and nothing in this
     * type fills it in, so getMessage returns the text with "{0}" still in it.
     */
    DEVICE_SPS_SCAN_OK_ADD_FAIL("ED2015","The SPS({0}) search succeeds, but the addition fails, check the sps username、password、lock state"),
    DEVICE_SPS_SCAN_OK_ADD_SOME_FAIL("ED2016","The SPS search is successful, but some of the partial additions are successful and some are added unsuccessfully, please check the username and password"),
    DEVICE_NOT_CONFIG_POWER_SOURCE("ED2017","Power source is not configured"),
    DEVICE_SHUT_DOWN_ACTION_NOT_EXIST("ED2018","Shutdown action not exist"),
    DEVICE_NOT_MATCH_SHUT_DOWN_ACTION("ED2019","Shutdown action not match shutdown type"),
    DEVICE_SHUT_DOWN_NOT_CONNECTED("ED2020","Shutdown device is not connected"),
    DEVICE_INFRA_NOT_ALLOW_MODIFY("ED2021","Criticality(Infrastructure (autodectected)) is not allowed to be modified"),
    DEVICE_CANNOT_BE_ACTIVATED("ED2022","Device cannot be activated. The license type does not support this device or the number exceeds the limit."),
    STORAGE_NODE_ALREADY_POWER_ON("ED2023","Storage node is powered on"),
    ESXI_SERVER_VM_NOT_ALLOW_MODIFY("ED2024","The standalone version of ESXi virtual machines does not allow for criticality settings."),
    /*****job-9000 **********************/
    JOB_CREATE_FAILED("EJ9000", "定时任务创建失败"),
    /**
     * The job group's messages are Chinese text, unlike the mostly English messages in the other
     * groups. They are returned as written, with no language switch in this type.
     */
    JOB_NOT_EXISTS("EJ9001", "定时任务不存在"),
    JOB_HANDLER_EXISTS("EJ9002", "定时任务的处理器已经存在"),
    JOB_CHANGE_STATUS_INVALID("EJ9003", "只允许修改为开启或者关闭状态"),
    JOB_CHANGE_STATUS_EQUALS("EJ9004", "定时任务已经处于该状态，无需修改"),
    JOB_UPDATE_ONLY_NORMAL_STATUS("EJ9005", "只有开启状态的任务，才可以修改"),
    JOB_CRON_EXPRESSION_VALID("EJ9006", "CRON 表达式不正确"),
    JOB_TimeCompare_Exception("EJ9007", "结束时间不能早于开始时间"),
    JOB_TimeCompareWithDateTimeOfOnce_Exception("EJ9008", "单次任务提醒时间不能早于当前系统时间"),

    /****** L:license1000**********************/
    LICENSE_NOT_SUPPORT_FUNCTION_KEY("EL1000","license not support function."),
    /*******MQTT-8001**************/
    MQTT_CID_CANT_NULL("EM8001", "clientId can not be null"),
    MQTT_USERNAME_CANT_NULL("EM8002", "mqtt username can not be null"),
    MQTT_PWD_CANT_NULL("EM8003", "mqtt password can not be null"),
    /**
     * The message states the allowed username length as 8 to 255 characters. Changing that limit
     * means editing this text, because the enum holds only the string.
     */
    MQTT_USERNAME_LENGTH_LIMIT("EM8004", "mqtt username length limit(8-255)"),
    MQTT_SEND_FAIL("EM8005", "mqtt send failed"),
    MQTT_CID_EXIST("EM8006", "clientId already exist"),
    /*******notification-6001**************/
    NOTIFICATION_MAIL_SEND_ERROR("EN6001","Email sending failed,lease check if the SMTP service configuration is correct"),
    NOTIFICATION_MAIL_CONN_ERROR("EN6002","Email connected failed,lease check if the SMTP service configuration is correct"),
    NOTIFICATION_SMTP_NOT_CONFIGURE("EN6003", "The smtp is not configured"),
    NOTIFICATION_SMTP_NOT_ENABLED("EN6004", "The smtp configuration is not enabled"),
    NOTIFICATION_MAIL_TITLE_NOT_NULL("EN6005", "The email title cannot be empty"),

    /******* SPS sps-3000**************/
    SPS_NOT_EXIST("EP3001","sps not exist"),
    SPS_PARAMS_LIMIT("EP3002","sps params limit"),
    SPS_CLIENT_NOT_EXIST("EP3003","sps client not exist"),
    SPS_LOGIN_FAILED("EP3005","sps login failed"),
    SPS_REMOTE_SET_FAILED("EP3006","sps remote set failed"),

    /*********shut down policy esd-3000**************/
    SHUTDOWN_CONDITION_NOT_EXIST("ESD3001","shut down condition not exist"),
    /**
     * The shutdown policy group uses the three-letter prefix ESD, so codes like "ESD3001" are one
     * character longer than the EP, ED and similar codes. fromCode compares whole strings, so the
     * different length does not matter for lookup.
     */
    SHUTDOWN_CONDITION_EXIST("ESD3002","shut down condition already exist"),
    SCRIPT_EXE_TIME_OUT_NOT_NULL("ESD3003","scriptExeTimeout not null"),
    IS_SCRIPT_EXE_SERVICE_NOT_NULL("ESD3004", "IS SCRIPT EXE SERVICE NOT_NULL"),
    SHUTDOWN_DELAY_NOT_NULL("ESD3005","shut down delay not null"),
    SHUTDOWN_DURATION_NOT_NULL("ESD3006", "shut down duration not null"),
    SHUTDOWN_TIMEOUT_NOT_NULL("ESD3007", "shut down timeout not null"),
    IS_SHUTDOWN_VMS_NOT_NULL("ESD3008", "is shutdown vms not null"),
    MIGRATE_TIME_OUT_NOT_NULL("ESD3009", "migrate timeout not null"),
    IS_AUTO_START_UN_CRITICAL_VMS_NOT_NULL("ESD3010", "isAutoStartUncriticalVms not null"),
    SCRIPT_NOT_EXIST("ESD3011","script is not exist"),
    UN_REASONABLE_VALUE_SETTING("ESD3012","Unreasonable value settings,please check whether the value is too large or too small"),
    CUSTOM_ACTION_NOT_NULL("ESD3013", "custom action can not be null"),
    /* r: resource 1071-1080  */
    RESOURCE_NOT_EXIST("ER1071","resource not exist"),
    RESOURCE_PORT_CAN_NOT_BE_USED("ER1072","port can not be used"),
    RESOURCE_CERT_NOT_UPLOAD("ER1073","Please upload the certificate"),
    RESOURCE_CERT_PASSWORD_CAN_NOT_BLANK("ER1074","Please enter the certificate password"),
    RESOURCE_CERT_PASSWORD_VALID_FAILED("ER1075","The certificate password verification failed"),
    RESOURCE_HTTP_PORT_CAN_NOT_BE_USED("ER1076","http port can not be used"),
    RESOURCE_HTTP_HTTPS_PORT_CAN_NOT_BE_SAME("ER1077","The http port and the https port cannot be the same port"),
    /**
     * The message gives the port range as 1 to 65535, the full range of nonzero 16-bit TCP and UDP
     * port numbers.
     */
    RESOURCE_PORT_OUT_OF_RANGE("ER1078","port only can be 1~65535"),
    /**
     * The accepted voice file size, 20KB to 2MB, appears only in this message text.
     */
    RESOURCE_VOICE_SIZE_NOT_MATCH("ER1079","Voice file size does not match the required range (20KB~2MB)"),
    RESOURCE_FILE_MAX_SIZE_EXCEPTION("ER1080","Maximum upload size exceeded"),

    /*******system exception**************/
    SYSTEM_EXECUTION_ERROR("ES0000", "System error"),
    /**
     * ES0000 and ES0001 share the ES prefix with the schedule codes (ES1000 and up) and the SMS
     * codes (ES2000 and up). The groups are kept apart only by their thousands digit.
     */
    SYSTEM_NULL_POINTER_ERROR("ES0001", "Null pointer exception, please contact the system administrator."),

    /*******schedule action exception-1000**************/
    SCHEDULE_TEST_TYPE_NOT_SUPPORTED("ES1000", "Test action type not supported by device"),
    SCHEDULE_SHUTDOWN_NOT_SUPPORTED("ES1001", "Shutdown action not supported by device"),

    /*******SMS exception-2000**************/
    SEND_TASK_IN_PROGRESS("ES2000", "There is a sending task in progress, please try again later."),
    SMS_SEND_FAILED("ES2001", "SMS failed to send."),
    SMS_MODEM_NOT_CONNECTED("ES2002", "Modem not connected."),
    SMS_MODEM_PIN_CODE_VERIFICATION_ERROR("ES2003", "PIN code verification failed."),
    SMS_MODEM_PORT_NOT_CONFIGURED("ES2004", "Modem com port not configured."),
    SMS_PHONE_FORMAT_NOT_SET("ES2005", "Phone number format not set."),
    SMS_PIN_CODE_NOT_SET("ES2006", "PIN code not set."),
    SMS_MODEM_SIM_STATUS_QUERY_ERROR("ES2007", "Failed to query SIM card status."),
    SMS_MODEM_PIN_CODE_SEND_ERROR("ES2008", "Failed to submit PIN code."),
    //t-discover
    DEVICE_SEARCH_TASK_IN_PROGRESS("ET5001","The last device search task is still in progress"),
    /**
     * ET5002 rejects a duplicate device IP, while WOL_MAC_ALREADY_EXIST (EW0000) covers duplicate
     * MAC addresses. The two are separate codes even though both report an existing address.
     */
    DEVICE_IP_ALREADY_BEEN_USED("ET5002","A device with this IP already exists"),

    //t-comm
    COM_PORT_CAN_NOT_BE_ADDED_MANUALLY("ET5003","Can't add Serial Port manually. It should be detected automatically by system."),
    COM_PORT_CAN_NOT_BE_ADDED_FOR_ALREADY_EXIST("ET5004","This serial port already exist."),
    COM_PORT_CAN_NOT_BE_DELETED_FOR_IN_USING_BY_DEVICE("ET5005","This serial port can't be deleted for it's using by device."),
    COM_PORT_CAN_NOT_BE_DELETED_FOR_IN_USING_BY_SMS("ET5006","This serial port can't be deleted for it's using by SMS Modem."),
    COM_PORT_CAN_NOT_BE_DELETED_FOR_NOT_EXIST("ET5007","This serial port can't be deleted for it's not exist in system."),
    COM_PORT_CAN_NOT_BE_DELETED_FOR_IN_USING_BY_SEARCHING("ET5008","This serial port can't be deleted for it's using by device searching task."),
    COM_PORT_CAN_NOT_BE_DELETED_MANUALLY("ET5009","This serial port can't be deleted for it is detected automatically by system."),
    COM_PORT_NOT_EXIST("ET5010","This serial port does not exist."),
    COM_PORT_IN_USED("ET5011","This serial port already in used."),
    BAUD_RATE_MISMATCH("ET5012","Baud rate mismatch."),
    SLAVE_ID_IN_USED("ET5013","Slave ID already in used."),
    COM_PORT_TYPE_INCORRECT("ET5014","Incorrect port type. Serial (RS232) is expected."),
    COM_PORT_FAILED_TO_OPEN("ET5015","Failed to open the serial port."),
    BAUD_RATE_NOT_SET("ET5016","Baud rate not set."),

    // t-nms-trap
    PORT_ALREADY_IN_USE("ET5017","Port already in use."),
    /**
     * The trap receiver codes continue the ET50xx numbering after the serial port group ends at
     * ET5016, so all three ET groups form one unbroken sequence from ET5001 to ET5018.
     */
    SNMP_TRAP_RECEIVER_CREATE_ERROR("ET5018","An error occurred while creating trap receiver."),

    /****** U : user -1000**********************/
    USER_PWD_ERROR("EU1000","user not exist or password error"),
    USER_LOGIN_ERROR("EU1001","Login error"),
    USER_INVALID_ACCOUNT("EU1002", "Invalid user name or password"),
    USER_ID_EXCEPTION("EU1003", "Get user id exception"),
    USER_USERNAME_EXCEPTION("EU1004", "Get user name exception"),
    USER_INFO_EXCEPTION("EU1005", "Get user information exception"),
    USER_LDAP_LOGIN_DISABLE("EU1006", "LDAP login is not enabled. Please enable LDAP login first"),
    USER_NOT_EXIST("EU1011","user not exist"),
    USER_MAIL_EXIST("EU1012", "user email already exist"),
    USER_PHONE_EXIST("EU1013", "user phone already exist"),
    USER_NAME_EXIST("EU1014", "user name already exist"),
    USER_NOT_ENABLED("EU1015", "user is not enabled"),
    USER_LOCKED("EU1016", "user is lock"),
    USER_CURRENT("EU1017", "current user can not be deleted"),
    USER_ADMIN("EU1018","admin user can not be operated"),
    PASSWORD_CAN_NOT_EQUAL("EU1019","The new password cannot be the same as the old password"),
    PASSWORD_OLD_VALID_FAIL("EU1020","Old password validation failed"),
    USER_PHONE_WRONG("EU1021","Wrong phone number"),
    USER_EMAIL_WRONG("EU1022","Wrong email address"),
    VALIDATION_CODE_EXPIRED("EU1023", "The verification code has expired"),
    VALIDATION_CODE_INCORRECT("EU1024", "The verification is incorrect"),
    USER_PASSWORD_EXPIRES("EU1025", "account password expires"),
    /**
     * EU1026 and EU1033 use dotted key-style messages, which getMessage returns unchanged, in the
     * same way as the underscore identifiers elsewhere.
     */
    USER_FIRST_LOGIN("EU1026", "user.password.need.change.for.login.first.time"),
    OPERATION_NOT_SUPPORT_VALIDATION_TYPE("EU1027", "LDAP user operations are not supported"),
    VALIDATION_CODE_ALREADY_SENT("EU1028","The verification code has sent"),
    EVENT_CONFIG_USER_NOT_ASSIGN_PHONE("EU1029", "Mobile phone number is not bound, SMS notification cannot be set for event subscription."),
    EVENT_CONFIG_USER_NOT_ASSIGN_EMAIL("EU1030", "Email is not bound, email notification cannot be set for event subscription."),
    USER_GROUP_NOT_EXIST("EU1031","user group not exist"),
    USER_GROUP_NAME_ALREADY_EXIST("EU1032","user group name already exist"),
    USER_PWD_INVALID("EU1033","user.password.not.match"),
    /**
     * The message text includes "category=0" as part of its wording, and getMessage returns it
     * verbatim.
     */
    USER_GROUP_DEFAULT("EU1034","category=0,default user group can not be operated"),
    USER_GROUP_ALREADY_ASSIGN("EU1035","user group already assign user,can not be deleted"),
    USER_GROUP_ADMIN("EU1036","admin group can not be operated"),

    /*****esxi**************/
    VCENTER_NOT_EXIST("EV3007","vCenter not exist"),
    ESXI_HOST_NOT_EXIST("EV3008","Esxi host not exist"),
    /**
     * ESXI_HOST_IN_VCENTER_CAN_NOT_DELETE (EV3009) and ESXI_HOST_IN_VCENTER (EV3010) are separate
     * codes for a host that already belongs to vCenter, one for deletion and one for other cases.
     */
    ESXI_HOST_IN_VCENTER_CAN_NOT_DELETE("EV3009","ESXi hosts that belong to vCenter cannot be deleted"),
    ESXI_HOST_IN_VCENTER("EV3010","Esxi host already belong to vCenter"),
    VMWARE_TYPE_ERROR("EV3011","shutdown type not true"),
    ESXI_HOST_IN_ESXI_SERVER("EV3012","Esxi host already belong to EsxiServer"),
    NOT_FOUND_CLUSTER_IN_VCENTER("EV3013","not found cluster"),
    NOT_FOUND_SERVICE_INSTANCE("EV3014","not found service instance"),
    VCENTER_ACCOUNT_NOT_MATCH_SELECTED_TYPE("EV3015","The selected type does not match the vCenter account."),
    ESXI_ACCOUNT_NOT_MATCH_SELECTED_TYPE("EV3016","The selected type does not match the Esxi Server account."),
    /*********wake on lan**************/
    WOL_MAC_ALREADY_EXIST("EW0000", "MAC Address already exists."),
    WOL_UPDATE_FAILED("EW0001", "Failed to update wake on lan MAC address."),
    WOL_TEST_FAILED("EW0002", "Failed to send wake on lan package."),
    MAC_ADDRESS_INVALID("EW0003", "Invalid MAC address."),

    /******Credential-7001**********/
    CREDENTIAL_IN_USED("ER7001","Credential is in used, can not be deleted."),
    /*******Net App**************/
    NET_APP_IP("ENA400", "net_app_ip"),
    /**
     * The Net App group numbers its codes 400 to 408 after the ENA prefix. ENA400 and ENA401 carry
     * identifier-style messages rather than sentences.
     */
    NET_APP_UNAUTHORIZED("ENA401", "net_app_unauthorized"),
    NET_APP_CONDITION_LIMIT("ENA402","netapp cluster,vcenter server,vm can not set shutdown condition"),
    NET_APP_ACTION_LIMIT("ENA403","netapp cluster,vcenter server,vm can not set shutdown action"),
    NET_APP_CONNECTION("ENA404","Connection refused, check if the IP is correct or if the network is available"),
    IPMI_SESSION_SERVICE_FAIL("ENA405","The IPMI session service is abnormal, please check whether the machine is running normally"),
    NET_APP_TIME_OUT("ENA406","net app connect timeout"),
    NET_APP_READ_TIME_OUT("ENA407","net app read timeout"),
    IPMI_TIME_OUT("ENA408","ipmi connect timeout"),

    /*******linux proxy LS **************/
    DEVICE_CANNOT_CARRY_OUT_TEST_NOW("LS0001","Device cannot carry out battery test now"),
    DEVICE_CANNOT_CARRY_OUT_SCHEDULE_SHUTDOWN_NOW("LS0002","Device is abnormal, cannot carry out shutdown now"),
    DEVICE_COMMUNICATION_LOST("LS0003","Device communication lost"),
    CMD_NOT_SUPPORTED("LS0004","Command not supported"),
    /**
     * LS0005 reports a skipped battery test rather than a failure, yet it is still a non-success
     * code like every other constant apart from SUCCESS.
     */
    SKIP_SCHEDULE_TEST("LS0005","Skipping the test because the battery has been discharged during the cycle"),


    /******ssh exception**********************/
    SSH_CONNECTION_FAIL("SSH001","SSH connection failed, check the connection information"),
    /**
     * The SSH group spans SSH001 to SSH007 and uses "SSH" in place of the usual E prefix, so its
     * codes match no E-prefixed pattern.
     */
    SSH_CONNECTION_TIMEOUT("SSH002","SSH connection timeout"),
    SSH_HAVE_NOT_PERMISSIONS("SSH003","No permissions"),
    SSH_CMD_RUN_FAILED("SSH004","SSH command run failed"),
    SCRIPT_CAN_NOT_EXE("SSH005","The script is not executable"),
    SCRIPT_EXE_TIME_OUT("SSH006","Script execution timed out"),
    SCRIPT_EXE_EXCEPTION("SSH007", "Script execution exception"),
    /*******cmd exe**************************/
    SHUTDOWN_EXE_EXCEPTION("CMD001", "shutdown execution exception"),
    SHUTDOWN_EXE_TIME_OUT("CMD002","shutdown execution timed out"),
    HIBERNATE_EXE_EXCEPTION("CMD003", "hibernate execution exception"),
    HIBERNATE_EXE_TIME_OUT("CMD004","hibernate execution timed out"),
    COMMAND_RUN_FAILED("CMD005","command run failed"),
    /**** files request exception EF0001 *******************/
    SCRIPT_EXTENSION_NOT_ALLOW("EF0001","File extensions that are not allowed,only allow(sh,bat,bash)"),
    /**
     * The extension rules (jks here, KEY or key for licences, wav or WAV for voice) live only in
     * these message texts. Allowing a new extension means editing the text as well as whatever
     * check raises the code.
     */
    CERT_EXTENSION_NOT_ALLOW("EF0002","File extensions that are not allowed,only allow(jks)"),
    FILE_EMPTY_NOT_ALLOW("EF0003","The file content cannot be empty"),
    LICENSE_EXTENSION_NOT_ALLOW("EF0004","File extensions that are not allowed,only allow(KEY,key)"),
    VOICE_EXTENSION_NOT_ALLOW("EF0005","File extensions that are not allowed,only allow(wav,WAV)"),

    /*HTTP defined exception*/
    UNAUTHORIZED("401", "You haven't logged in or the token has expired"),
    /**
     * UNAUTHORIZED and FORBIDDEN use bare HTTP status numbers as their codes. fromCode("401") and
     * fromCode("403") therefore return these two constants.
     */
    FORBIDDEN("403", "There are no relevant permissions"),

    /**
     * RATE_LIMIT is the last constant, and the semicolon that follows ends the list of constants.
     * A new constant goes before that semicolon, and this line then needs a trailing comma.
     */
    RATE_LIMIT("SYS429","Too Many Requests")

    ;

    /**
     * code is the lookup key for fromCode. It is final and set once per constant, so the result of
     * a lookup for a given string never changes while the program runs.
     */
    private final String code;
    /**
     * message is final and is returned exactly as declared, placeholders and key-like text
     * included.
     */
    private final String message;

    /**
     * An enum constructor is implicitly private, so only the constant declarations above can
     * create instances. Each one passes its code first and its message second.
     */
    ResultCode(String code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * getCode returns the raw code string. For example, AREA_NOT_EXIST returns "EA1062", the same
     * string that fromCode accepts to find this constant again.
     */
    @Override
    public String getCode() {
        return code;
    }

    /**
     * getMessage returns the stored default text unchanged. Formatting and translation, if any,
     * must happen wherever the result is used.
     */
    @Override
    public String getMessage() {
        return message;
    }

    /**
     * fromCode maps a code string back to its constant, or returns null when no constant matches.
     * Callers must check for null before using the result.
     */
    public static ResultCode fromCode(String code) {
        // values() returns a fresh copy of the constant array on every call, so each lookup
        // allocates an array and walks it in declaration order. The cost therefore grows with the
        // number of constants.
        for (ResultCode resultCode : ResultCode.values()) {
            // Calling equals on the stored code means a null argument simply matches nothing and
            // the method returns null rather than throwing. The match is exact and case-sensitive:
            // "EA1062" finds AREA_NOT_EXIST, but "ea1062" falls through to return null.
            if (resultCode.code.equals(code)) {
                // The scan returns the first match in declaration order. Because the declared
                // codes are distinct, that is also the only match.
                return resultCode;
            }
        }
        // This point is reached for any unknown, differently cased or null code, for example
        // fromCode("EP3004"), since no constant declares that code.
        return null;
    }

}
