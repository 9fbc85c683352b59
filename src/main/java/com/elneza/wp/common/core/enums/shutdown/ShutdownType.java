/*
 * Maps string type keys to a display name plus two strategy implementation names, one CRUD
 * strategy and one shutdown strategy. Three lookups scan the constants for an exact,
 * case-sensitive match on value and return the type itself or one of its strategy names, or null
 * when nothing matches. getShutdownType only delegates to fromValue.
 */
package com.elneza.wp.common.core.enums.shutdown;

import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum ShutdownType {
    vCenterServer("vCenterServer", "vCenter", "vcenterCrudStrategyImpl", "vcenterShutdownStrategyImpl"),

    EsxiServer("EsxiServer", "Esxi server", "esxiHostCrudStrategyImpl", "esxiHostShutdownStrategyImpl"),

    SPS("SPS", "sps关机软件", "spsCrudStrategyImpl", "spsShutdownStrategyImpl"),

    SSH("SSH", "SSH", "sshCrudStrategyImpl", "sshShutdownStrategyImpl"),

    IPMI("IPMI", "自动侦测的基础设施", "ipmiCrudStrategyImpl", "ipmiShutdownStrategyImpl"),

    NetApp("NetApp", "NetApp", "netAppCrudStrategyImpl", "netAppShutdownStrategyImpl"),

    /**
     * Its shutdown strategy name is empty, so getShutdownStrategyByValue("NetAppCluster") returns
     * an empty string rather than null.
     */
    NetAppCluster("NetAppCluster", "NetAppCluster", "netAppClusterCrudStrategyImpl", ""),

    Cluster("Cluster", "集群", "vcenterClusterCrudStrategyImpl", "vcenterClusterShutdownStrategyImpl"),

    Hypervisor("Hypervisor", "虚拟机管理者，主机", "hypervisorCrudStrategyImpl", "hypervisorShutdownStrategyImpl"),

    /**
     * The key here is "Virtual Machine", not "VM", so fromValue("VM") returns null while
     * fromValue("Virtual Machine") returns this constant.
     */
    VM("Virtual Machine", "Virtual Machine", "vmCrudStrategyImpl", "vmShutdownStrategyImpl"),

    LOCAL("LOCAL", "Local", "localCrudStrategyImpl", "localShutdownStrategyImpl"),
    ;

    private final String value;
    /**
     * Lombok's getName() exposes this label, such as "Esxi server", which is separate from the
     * final Enum.name() that returns the constant name.
     */
    private final String name;
    private final String crudStrategy;
    private final String shutdownStrategy;

    public static String getCrudStrategyByValue(String value) {
        for (ShutdownType shutdownType : ShutdownType.values()) {
            if (Objects.equals(shutdownType.getValue(), value)) {
                return shutdownType.getCrudStrategy();
            }
        }
        return null;
    }

    public static String getShutdownStrategyByValue(String value) {
        for (ShutdownType shutdownType : ShutdownType.values()) {
            if (Objects.equals(shutdownType.getValue(), value)) {
                return shutdownType.getShutdownStrategy();
            }
        }
        return null;
    }

    public static ShutdownType fromValue(String value) {
        for (ShutdownType shutdownType : ShutdownType.values()) {
            if (Objects.equals(shutdownType.getValue(), value)) {
                return shutdownType;
            }
        }
        return null;
    }

    public static ShutdownType getShutdownType(String value) {
        return fromValue(value);
    }
}
