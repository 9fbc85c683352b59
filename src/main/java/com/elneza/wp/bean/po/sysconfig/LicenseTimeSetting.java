/*
 * Lombok data bean holding a list of second counts, which is empty rather than null after
 * no-argument construction.
 */
package com.elneza.wp.bean.po.sysconfig;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class LicenseTimeSetting {
    private List<Long> seconds = new ArrayList<>();
}
