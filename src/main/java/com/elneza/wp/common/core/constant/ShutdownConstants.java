package com.elneza.wp.common.core.constant;

/**
 * STATE_SHUTDOWN and SHUTDOWN share the value "shutdown". Check which field a string came from
 * before comparing.
 */
public interface ShutdownConstants {

    /**  warning */
    String STATE_WARNING = "warning";

    /**  shutdown */
    String STATE_SHUTDOWN = "shutdown";

    /**  cancel */
    String STATE_CANCEL = "cancel";

    /** power on */
    String STATE_POWER_ON = "poweredOn";

    /** power off */
    String STATE_POWER_OFF = "powerOff";

    /** schedule*/
    String TYPE_SCHEDULE = "schedule";

    /** control panel */
    String TYPE_CONTROL = "control";

    /** event */
    String TYPE_EVENT = "event";

    /** shut down action */
    String SHUTDOWN = "shutdown";

    /** cluster shutdown action */
    String CLUSTER_SHUTDOWN = "clusterShutdown";

    /** migrate action */
    String MIGRATE = "migrate";

    /** run script action*/
    String RUN_SCRIPT = "runScript";

    /** hibernate action */
    String HIBERNATE = "hibernate";

    /**test action*/
    String TEST = "test";

    /** reboot action*/
    String REBOOT = "reboot";

    /** timer action*/
    String TIMER = "timer";

    /** ups shutdown action*/
    String UPS_SHUT_DOWN = "upsShutdown";

    /** output shutdown action*/
    String OUTPUT_SHUT_DOWN = "outputShutdown";

    /** output ok event*/
    String OUTPUT_OK = "OUTPUT_OK";

    /**ups battery low action*/
    String UPS_BATT_LOW = "upsBattLow";

    /**batt capa below set action*/
    String BATT_CAPA_BELOW_SET = "battCapaBelowSet";

    /**batt time below set action*/
    String BATT_TIME_BELOW_SET = "battTimeBelowSet";

    /**batt discharging set action*/
    String BATTERY_DISCHARGING_SET = "batteryDischargingSet";

    /** default ipmi port*/
    int DEFAULT_IPMI_PORT = 6000;

    /**
     * Event names use upper snake case, like OUTPUT_OK. String equality is case-sensitive, so
     * "ac_ok" does not match.
     */
    String AC_OK = "AC_OK";

    String NOT_ON_BATTERY = "NOT_ON_BATTERY";

    /**enter maintenance mode failed event type*/
    String ENTER_MAINTENANCE_MODE_FAILED = "EnterMaintenanceModeFailed";

    /**already in maintenance mode  event type*/
    String ALREADY_IN_MAINTENANCE_MODE = "AlreadyInMaintenanceMode";

    /** host run exception event type*/
    String HOST_RUN_EXCEPTION = "HostRunException";

    /** set un-critical VM to auto start event type */
    String HOST_SET_UN_CRITICAL_VM_AUTO_START = "HostSetUnCriticalVmAutoStart";

    /** set critical VM to auto start/stop event */
    String HOST_SET_CRITICAL_VM_AUTO_START_STOP = "HostSetCriticalVmAutoStartStop";


}
