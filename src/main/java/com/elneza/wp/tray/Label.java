/*
 * Message codes for tray, menu and dialog texts. When one is passed to AppUtils.getText and has no
 * entry in the bundle for the locale, the code string itself is shown.
 */
package com.elneza.wp.tray;

/**
 * Message keys of form component labels.
 * 
 */
public interface Label {

    // CHECKSTYLE:OFF

    String tray_tooltip = "winpower.tray.title";
    String menu_openweb = "winpower.menu.openweb";
    String menu_start = "winpower.menu.start";
    String menu_stop = "winpower.menu.stop";
    String menu_exit = "winpower.menu.exit";

    /**
     * Title and message keys are grouped in pairs, one pair for each dialog.
     */
    String confirm_stop_title = "app_stop.confirm.title";
    String confirm_stop_message = "app_stop.confirm.message";
    String confirm_exit_title = "app_exit.confirm.title";
    String confirm_exit_message = "app_exit.confirm.message";
    String operation_title = "operation.error";
    String operation_message = "operation.failed";

    String port_occupy_title = "port.occupied_title";
    String port_occupy_message = "port.occupied_message";
}
