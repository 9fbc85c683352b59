/*
 * Holds one popup warning's start time as text, its message and its numeric event level.
 */
package com.elneza.wp.bean.vo.history;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class PopupWarningDataVo {
    private String startTime;
    private String message;
    private Integer eventLevel;
}
