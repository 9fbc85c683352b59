/*
 * Area hierarchy depths, root at 0 then levels 1 and 2, each with a lowercase name.
 */
package com.elneza.wp.common.core.enums.permission;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum AreaLevel {
    ROOT(0,"root"),//root
    LEVEL_ONE(1,"level1"),//level1
    LEVEL_TWO(2,"level2")//level2
    ;
    private final Integer value;
    private final String name;
}
