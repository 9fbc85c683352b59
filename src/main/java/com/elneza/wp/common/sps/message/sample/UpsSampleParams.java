/*
 * Holds one UPS sample: the mode, the load and battery capacity as percentages, the battery
 * runtime in minutes, and a 0/1 fault status. Jackson leaves each field out of the JSON when it is
 * null, so a sample may carry only some of the measures.
 */
package com.elneza.wp.common.sps.message.sample;

import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.Data;

@Data
public class UpsSampleParams {
    /**
     * UPS 工作模式
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private Integer upsMode;

    /**
     * 负载 百分比(0-100)
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private Integer upsLoad;

    /**
     * 电池 容量 百分比(0-100)
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private Integer batteryCapacity;

    /**
     * 电池 当前续航时间(单位:分钟)
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private Integer batterySustainTime;

    /**
     * 0 - 正常   1 - 故障
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private Integer status;

}
