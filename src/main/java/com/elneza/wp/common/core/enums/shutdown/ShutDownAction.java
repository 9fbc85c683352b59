/*
 * Maps integer action codes to an action name and to the shutdown types that accept that action.
 * fromValue finds an action by its code, and getNameByValue turns the result into its name string,
 * using an empty string when no action matches. Most actions allow one type, while SHUT_DOWN and
 * SHUT_DOWN_PENDING allow the full list from getShutdownSupportList.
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
    SHUT_DOWN_H_NOW(0, "shutdown -h now", Collections.singletonList(ShutdownType.SSH)),

    /**
     * getShutdownSupportList can be called while the constants are built because it reads no
     * static field; each call makes its own list, so this entry and SHUT_DOWN_PENDING share no
     * instance.
     */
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

    CUSTOM_ACTION(17, "customAction", Collections.singletonList(ShutdownType.SSH)),

    ;

    private final Integer value;

    private final String name;

    private final List<ShutdownType> supportShutdownType;

    public static ShutDownAction fromValue(Integer value) {
        for (ShutDownAction shutDownAction : ShutDownAction.values()) {
            // Calling equals on the constant's value means a null argument fails every match and
            // the method returns null; fromValue(7) gives MAINTENANCE_MODE.
            if (shutDownAction.value.equals(value)) {
                return shutDownAction;
            }
        }
        return null;
    }

    private static List<ShutdownType> getShutdownSupportList(){
        return CollUtil.newArrayList(ShutdownType.SSH,
                ShutdownType.SPS,
                ShutdownType.LOCAL,
                ShutdownType.EsxiServer,
                ShutdownType.Hypervisor,
                ShutdownType.IPMI,
                ShutdownType.NetApp,
                ShutdownType.Cluster
        );
    }
    public static String getNameByValue(Integer actionValue){
        String s = "";
        ShutDownAction action = fromValue(actionValue);
        if(Objects.nonNull(action)){
            // Reads the name field, such as "noAction" for 13, not the constant name that
            // Enum.name() returns; unknown codes keep the empty string.
            s = action.name;
        }
        return s;
    }
}
