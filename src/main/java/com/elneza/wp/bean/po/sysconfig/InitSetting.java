/*
 * Lombok data bean holding two Boolean flags, for auto search and Wake-on-LAN, both null until
 * set.
 */
package com.elneza.wp.bean.po.sysconfig;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * @ClassName: InitSetting
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class InitSetting {

    private Boolean autoSearch;

    private Boolean needWakeOnLan;

}
