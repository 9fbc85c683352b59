/*
 * Gives each permission role a fixed Long id, read through the generated getter.
 */
package com.elneza.wp.common.core.constant;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum PermissionRole {
    SystemAdmin(1L),
    SiteOperator(2L),
    Viewer(3L);

    private final Long value;
}
