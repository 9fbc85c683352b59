/*
 * Maps each shutdown target kind to a value string, a display name and two strategy name strings,
 * one for CRUD handling and one for shutdown handling. Each static lookup scans values() in
 * declaration order, compares the given string with each value field via Objects.equals, and
 * returns the first match or null.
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
    SSH("SSH", "SSH","sshCrudStrategyImpl", "sshShutdownStrategyImpl"),
    IPMI("IPMI", "自动侦测的基础设施", "ipmiCrudStrategyImpl", "ipmiShutdownStrategyImpl"),
    NetApp("NetApp", "NetApp", "netAppCrudStrategyImpl", "netAppShutdownStrategyImpl"),
    NetAppCluster("NetAppCluster", "NetAppCluster", "netAppClusterCrudStrategyImpl",""),
    Cluster("Cluster", "集群","vcenterClusterCrudStrategyImpl", "vcenterClusterShutdownStrategyImpl"),
    Hypervisor("Hypervisor", "虚拟机管理者，主机", "hypervisorCrudStrategyImpl", "hypervisorShutdownStrategyImpl"),
    /**
     * The value is "Virtual Machine", not the constant name VM, so lookups must pass the string
     * with the space.
     */
    VM("Virtual Machine", "Virtual Machine","vmCrudStrategyImpl", "vmShutdownStrategyImpl"),
    LOCAL("LOCAL", "Local", "localCrudStrategyImpl", "localShutdownStrategyImpl")
    ;

    final private String value;
    /**
     * Lombok generates getName() for this field, returning this display text rather than the
     * constant name from name().
     */
    final private String name;
    final private String crudStrategy;
    final private String shutdownStrategy;

    public static String getCrudStrategy(String value) {
        for (ShutdownType shutdownType : values()){
            if(Objects.equals(shutdownType.getValue(), value)){
                return shutdownType.getCrudStrategy();
            }
        }
        // An unknown or null value ends here, since every value field is non-null and never equals
        // null.
        return null;
    }

    public static String getShutdownStrategy(String value) {
        for (ShutdownType shutdownType : values()){
            if(Objects.equals(shutdownType.getValue(), value)){
                return shutdownType.getShutdownStrategy();
            }
        }
        return null;
    }

    public static ShutdownType getShutdownType(String value) {
        for (ShutdownType shutdownType : values()){
            if(Objects.equals(shutdownType.getValue(), value)){
                return shutdownType;
            }
        }
        return null;
    }
}
