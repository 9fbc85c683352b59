/*
 * Flags for the control commands that the current UPS type supports. Flags left null are left out
 * of JSON, and clone copies every flag.
 */
package com.elneza.wp.bean.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * @Description: 当前UPS类型是否支持控制命令
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@NoArgsConstructor

@Data
public class ControlSupported implements Cloneable {
    @Override
    public Object clone(){
        try {
            return super.clone();
        }catch (CloneNotSupportedException e){
            // Cannot happen, because the class implements Cloneable.
            throw new InternalError(e);
        }
    }

    private Boolean supportQuickTest;

    private Boolean supportDeepTest;

    private Boolean supportTestDuration;

    private Boolean supportShutdown;

}
