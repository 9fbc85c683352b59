/*
 * User group kinds, default at 0 and custom at 1, each with a lowercase name.
 */
package com.elneza.wp.common.core.enums.permission;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum UserGroupCategory {
    DEFAULT(0,"default"),//默认角色组
    CUSTOM(1,"custom");//自定义角色组

    private final Integer value;
    private final String name;
}
