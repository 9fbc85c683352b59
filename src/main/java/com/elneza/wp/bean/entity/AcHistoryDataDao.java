/*
 * Maps rows of the T_AC_HISTORY_DATA table, each holding one device's return-air temperature at a
 * creation time.
 */
package com.elneza.wp.bean.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serial;
import java.io.Serializable;
import java.time.LocalDateTime;

import lombok.Data;

/**
 * Null fields are left out of JSON output, and unknown properties are ignored when reading JSON.
 */
@Data
@JsonInclude(value = JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@TableName("T_AC_HISTORY_DATA")
public class AcHistoryDataDao implements Serializable {

    @Serial
    private static final long serialVersionUID = 1L;
    /**
     * IdType.AUTO lets the database assign the ID, so it is left unset on insert.
     */
    @TableId(value = "ID", type = IdType.AUTO)
    private Long id;

    private String deviceId;
    private LocalDateTime createTime;
    private Float returnAirTemperature;
}
