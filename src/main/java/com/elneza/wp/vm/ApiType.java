package com.elneza.wp.vm;

import com.elneza.wp.common.core.enums.SensitizeColumn;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Each constant pairs a value string with a short description.
 */
@AllArgsConstructor
@Getter
public enum ApiType implements SensitizeColumn {

    VIRTUAL_CENTER("VirtualCenter", "vCenter sdk"),
    HOST_AGENT("HostAgent", "esxi host sdk");

    private final String value;
    private final String desc;

    /**
     * @param apiType the apiType of the server's AboutInfo
     * @return true when it names this api type
     */
    public boolean matches(String apiType) {
        return value.equals(apiType);
    }
}
