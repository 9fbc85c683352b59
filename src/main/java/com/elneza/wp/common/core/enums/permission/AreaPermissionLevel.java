/*
 * Ranks area permissions by an integer value and gives each a lowercase name; FORBIDDEN sits apart
 * at -1.
 */
package com.elneza.wp.common.core.enums.permission;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum AreaPermissionLevel {
    READ_ONLY(1, "readonly"),
    CONTROL(2, "control"),
    ADMIN(3, "admin"),
    FORBIDDEN(-1, "forbidden");

    private final Integer value;
    private final String name;

    /**
     * Builds a new list on each call, in declaration order, giving [1, 2, 3, -1].
     */
    public static List<Integer> getValues() {
        List<Integer> values = new ArrayList<>();
        for (AreaPermissionLevel permissionLevel : AreaPermissionLevel.values()) {
            values.add(permissionLevel.getValue());
        }
        return values;
    }
}
