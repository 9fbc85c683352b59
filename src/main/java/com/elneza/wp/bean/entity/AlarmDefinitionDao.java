/*
 * Maps T_ALARM_DEFINITION rows that hold one field's alarm thresholds for a device, at low and
 * high levels for both warning and critical, plus their unit.
 */
package com.elneza.wp.bean.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;

import lombok.Data;

@Data
@TableName("T_ALARM_DEFINITION")
public class AlarmDefinitionDao implements Serializable {

    /**
     * 当前版本的系列化id
     */
    private final static long serialVersionUID = 1L;

    /**
     * The database assigns this ID on insert.
     */
    @TableId(value = "ID", type = IdType.AUTO)
    private Long id;

    private String deviceId;

    private String fieldName;

    /**
     * All thresholds are whole numbers and may be null, since nothing here requires them.
     */
    private Integer lowCritical;

    private Integer lowWarning;

    private Integer highCritical;

    private Integer highWarning;

    private String unit;
}
