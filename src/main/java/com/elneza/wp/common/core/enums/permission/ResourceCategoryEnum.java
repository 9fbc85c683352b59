/*
 * Splits resources into API and menu kinds, with no extra fields.
 */
package com.elneza.wp.common.core.enums.permission;

public enum ResourceCategoryEnum {
    ApiResource,
    MenuResource;
}
