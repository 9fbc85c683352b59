package com.elneza.wp.common.core.constant;

/**
 * Values are message keys for localized text, not the text itself. Keys ending in a dot are
 * prefixes with a code appended. For example, EVENT_LEVEL_PREFIX plus "X" gives "event.level.X".
 * Renaming a key breaks the lookup unless the message bundles change too.
 */
public interface I18nConstants {

    /** filed i18n, prefix */
    String FILED_PREFIX = "column.name.";

    /** level of Event, prefix */
    String EVENT_LEVEL_PREFIX = "event.level.";

    /** state of event */
    String EVENT_STATE_PREFIX = "event.state.";

    /** Status of Device */
    String DEVICE_STATUS_PREFIX = "device.status.";

    /** work mode */
    String WORK_MODE_PREFIX = "work.mode.";

    /** user log excel sheet page name */
    String SHEET_NAME_USER_LOG = "sheet.name.user.log";

    /** oper log excel sheet page name */
    String SHEET_NAME_OPER_LOG = "sheet.name.oper.log";

    /** notify log excel sheet page name */
    String SHEET_NAME_NOTIFY_LOG = "sheet.name.notify.log";

    /** shutdown log excel sheet page name */
    String SHEET_NAME_SHUTDOWN_LOG = "sheet.name.shutdown.log";

    /** SMTP send email success response */
    String SMTP_SEND_SUCCESS = "email.smtp.send.success";

    /** user/password authentication success message */
    String USER_LOGIN_SUCCESS = "user.login.success";

    /** change password success message */
    String CHANGE_PASSWORD_SUCCESS = "change.password.success";

    /** exit success message */
    String USER_LOGOUT_SUCCESS = "user.logout.success";

    /** account not exists message */
    String USER_NOT_EXISTS = "user.not.exists";

    /** user is disabled message */
    String USER_ENABLED_FALSE = "user.enabled.false";

    /** password not match message */
    String USER_PASSWORD_NOT_MATCH = "user.password.not.match";

    /** password retry limit exceeded message */
    String USER_PASSWORD_RETRY_LIMIT = "user.password.retry.limit.exceed";

    /** password expired message */
    String USER_PASSWORD_EXPIRE = "user.password.expires";

    /** user when use login first time, need to change password. message */
    String USER_LOGIN_FIRST_TIME = "user.password.need.change.for.login.first.time";

    /** LDAP is not enabled message */
    String LDAP_NOT_ENABLED = "ldap.not.enabled";

    /** device event notification email subject */
    String DEVICE_EVENT_NOTIFICATION = "email.send.event.subject";

}
