/*
 * Holds a shared default identifier string in UUID text form.
 */
package com.elneza.wp.common.core.constant;

public interface Constants {
    /**
     * UUID 00000000-0000-0000-0000-000000000000
     */
    String DEFAULT_ID = "00000000-0000-0000-0000-000000000000";
}
