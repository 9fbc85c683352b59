/*
 * Carries one shutdown action as a type string and a list of integer values.
 */
package com.elneza.wp.bean.vo.shutdown;

import java.util.List;

import lombok.Data;

@Data
public class ShutDownActionVo {

    private String type;

    private List<Integer> values;

}
