/*
 * Area permission levels, each pairing an integer value with a lowercase name.
 */
package com.elneza.wp.common.core.enums.permission;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum AreaPermissionLevel {
    READ_ONLY(1,"readonly"),//readonly
    CONTROL(2,"control"),//control
    ADMIN(3,"admin"),//admin
    FORBIDDEN(-1,"forbidden");//无权限

    private final Integer value;
    private final String name;

    /**
     * Builds a new list on every call in declaration order, so FORBIDDEN's -1 comes last: [1, 2,
     * 3, -1].
     */
    public static List<Integer> list() {
        List<Integer> list = new ArrayList<>();
        for (AreaPermissionLevel areaPermissionLevel : AreaPermissionLevel.values()) {
            list.add(areaPermissionLevel.getValue());
        }
        return list;
    }
}
