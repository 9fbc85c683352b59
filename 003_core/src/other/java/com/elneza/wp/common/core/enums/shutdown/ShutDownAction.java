/*
 * Lists the shutdown actions, each with a numeric code, a name string and the shutdown types it
 * applies to; stored codes are turned back into constants or names by linear scans over values().
 */
package com.elneza.wp.common.core.enums.shutdown;

import cn.hutool.core.collection.CollUtil;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum ShutDownAction {
    /**
     * Most actions name a single shutdown type, HIBERNATE names SPS and LOCAL, and SHUT_DOWN and
     * SHUT_DOWN_PENDING accept every type from getShutdownSupportList.
     */
    SHUT_DOWN_H_NOW(0, "shutdown -h now", Collections.singletonList(ShutdownType.SSH)),
    SHUT_DOWN(1, "shutdown", getShutdownSupportList()),
    INIT5(2, "init 5", Collections.singletonList(ShutdownType.SSH)),
    INIT0(3, "init 0", Collections.singletonList(ShutdownType.SSH)),
    POWEROFF(4, "poweroff", CollUtil.newArrayList(ShutdownType.SSH)),
    SHUT_DOWN_WITH_VMS_SHUT_DOWN(5, "shutdownAndshutdownVms", Collections.singletonList(ShutdownType.EsxiServer)),
    SHUT_DOWN_WITHOUT_VMS_SHUT_DOWN(6, "shutdownButNoShutdownVms", Collections.singletonList(ShutdownType.EsxiServer)),
    MAINTENANCE_MODE(7, "enterMaintenanceMode", Collections.singletonList(ShutdownType.Hypervisor)),
    MAINTENANCE_MODE_THEN_SHUTDOWN(8, "enterMaintenanceModeThanShutdown", Collections.singletonList(ShutdownType.Hypervisor)),
    STANDBY_MODE(9, "enterStandbyMode", Collections.singletonList(ShutdownType.Hypervisor)),
    HIBERNATE(10, "hibernate", CollUtil.newArrayList(ShutdownType.SPS, ShutdownType.LOCAL)),
    SHUTDOWN_UPS(11, "upsShutdown", Collections.singletonList(ShutdownType.LOCAL)),
    EXECUTE_SCRIPT(12, "runScript", Collections.singletonList(ShutdownType.LOCAL)),
    NO_ACTION(13, "noAction", Collections.singletonList(ShutdownType.SPS)),
    EXIT_MAINTENANCE_MODE(14, "exitMaintenanceMode", Collections.singletonList(ShutdownType.Hypervisor)),
    POWER_ON(15, "poweredOn", Collections.singletonList(ShutdownType.NetApp)),
    SHUT_DOWN_PENDING(16, "shutdownPending", getShutdownSupportList()),
    CUSTOM_ACTION(17, "customAction", Collections.singletonList(ShutdownType.SSH));

    /**
     * Codes run from 0 to 17 in declaration order with no gaps or repeats, so getByValue finds at
     * most one constant per code.
     */
    private final Integer value;
    private final String name;
    private final List<ShutdownType> supportShutdownType;


    /**
     * Uses the stored Integer's equals, so a null argument matches nothing and returns null
     * instead of throwing; callers must check the result for null.
     */
    public static ShutDownAction getByValue(Integer value) {
        for (ShutDownAction shutDownAction : ShutDownAction.values()) {
            if (shutDownAction.value.equals(value)) {
                return shutDownAction;
            }
        }
        return null;
    }

    /**
     * A static method rather than a static field, so the constant initializers above can call it;
     * each call builds a new list, so the two constants that use it do not share one.
     */
    private static List<ShutdownType> getShutdownSupportList() {
        return CollUtil.newArrayList(
                ShutdownType.SSH, ShutdownType.SPS, ShutdownType.LOCAL, ShutdownType.EsxiServer,
                ShutdownType.Hypervisor, ShutdownType.IPMI, ShutdownType.NetApp, ShutdownType.Cluster);
    }

    /**
     * Unknown or null codes give an empty string: 7 gives "enterMaintenanceMode", and 99 gives "".
     */
    public static String getActionName(Integer actionValue) {
        String actionName = "";
        ShutDownAction shutdownAction = ShutDownAction.getByValue(actionValue);
        if (Objects.nonNull(shutdownAction)) {
            actionName = shutdownAction.name;
        }
        return actionName;
    }
}
