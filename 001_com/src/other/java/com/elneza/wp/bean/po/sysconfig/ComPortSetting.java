/*
 * Pairs a list of COM port names with an auto-detect flag, using Lombok-generated accessors and
 * constructors.
 */
package com.elneza.wp.bean.po.sysconfig;

import java.util.List;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class ComPortSetting {
    private List<String> comPorts;
    private Boolean autoDetect;
}
