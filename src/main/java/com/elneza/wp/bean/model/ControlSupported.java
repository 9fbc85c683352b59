/*
 * Lists optional device control capabilities as nullable flags that are omitted from JSON when
 * null; clone gives a shallow field-by-field copy.
 */
package com.elneza.wp.bean.model;

import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.Data;

/**
 * Control requirement
 */


@Data
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ControlSupported implements Cloneable {

    private Boolean supportQuickTest;
    private Boolean supportDeepTest;
    private Boolean supportTestDuration;
    private Boolean supportShutdown;

    /**
     * Because the class implements Cloneable, super.clone does not throw here; the catch only
     * rethrows the checked exception as an InternalError.
     */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch(CloneNotSupportedException e){
            throw new InternalError(e);
        }
    }
}
