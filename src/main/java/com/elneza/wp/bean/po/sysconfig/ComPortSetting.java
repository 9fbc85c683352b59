/*
 * Lombok data bean listing serial port names plus an auto-detect flag.
 */
package com.elneza.wp.bean.po.sysconfig;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * @ClassName: ComPortSetting
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ComPortSetting {

    /**
     * Starts as an empty list only through the no-args constructor.
     */
    private List<String> comPorts = new ArrayList<>();

    private Boolean autoDetect;

}
