/*
 * Holds shared UPS constants as implicitly public static final interface fields: device type codes
 * 0 to 5, status codes 1 to 4, voltage type flags, a factor of about √3 for turning phase voltage
 * into line-to-line voltage (230 V × 1.732 ≈ 398 V), model labels, a USB alias and a delay value
 * meaning no shutdown.
 */
package com.elneza.wp.common.core.constant.ups;

public interface UpsConstants {

    /*
     * ups_type 0 未知设备型号
     */
    int UPS_TYPE_UNKNOWN = 0;

    /**
     * ups_type 1 deskTop 后备式
     */
    int UPS_TYPE_OFF_LINE = 1;
    /**
     * ups_type 2 单进单出在线式
     */
    int UPS_TYPE_ON_LINE = 2;
    /**
     * ups_type 3 三进三出在线式
     */
    int UPS_TYPE_ON_LINE_PARALLEL = 3;
    /**
     * ups_type 4 三进三出
     */
    int UPS_TYPE_ON_LINE_PARALLEL_WITH_NS = 4;
    /**
     * ups_type 5 单进单出在线式
     */
    int UPS_TYPE_ON_LINE_REDUNDANCY = 5;

    /*
     * ups_status 1 Normal
     */
    int UPS_STATUS_NORMAL = 1;

    /**
     * ups_status 2 Alarm
     */
    int UPS_STATUS_ALARM = 2;

    /**
     * ups_status 3 Fault
     */
    int UPS_STATUS_FAULT = 3;

    /**
     * ups_status 4 CommLost
     */
    int UPS_STATUS_COMM_LOST = 4;

    /**
     * Voltage Type LineToLine
     */
    int VOLTAGE_TYPE_IN_LINE = 0;

    /**
     * Voltage Type Phase
     */
    int VOLTAGE_TYPE_IN_PHASE = 1;

    /**
     * VOLTAGE TRANSFORM FACTOR
     */
    double VOLT_CONVERT_FACTOR_PHASE_TO_LINE = 1.732;

    /**
     * The off-line counterpart below is spelled LINE-INT, not OFF-LINE, so the two labels are not
     * symmetric.
     */
    String MODEL_ONLINE = "ON-LINE";

    String MODEL_OFFLINE = "LINE-INT";

    String DEFAULT_USB_ALIAS = "USB-UPS";

    /**
     * 关机时延为 99999 则不执行关机
     */
    int SHUTDOWN_DELAY_NO_ACTION = 99999;

    /**
     * 系统描述
     */
    String SYSTEM = "system";

}
