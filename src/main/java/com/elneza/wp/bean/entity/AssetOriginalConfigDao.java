/*
 * Maps rows of t_asset_original_config, which pair a device's original configuration with the
 * configuration set over it for one shutdown, plus retry bookkeeping.
 */
package com.elneza.wp.bean.entity;

import com.baomidou.mybatisplus.annotation.FieldFill;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonFormat;

import java.io.Serializable;
import java.time.LocalDateTime;

import lombok.Data;

@TableName("t_asset_original_config")
@Data
public class AssetOriginalConfigDao implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * id
     */
    @TableId
    private String Id;

    private String shutdownId;
    private String shutdownType;

    /**
     * 操作类型
     */
    private String configType;

    /**
     * 原配置项
     */
    private String originalConfig;

    /**
     * Wp设置配置
     */
    private String wpSetConfig;
    /**
     * Primitive, so an unset retry count reads as 0 rather than null, unlike the Long beside it.
     */
    private int retry;
    private Long retryTimekey;

    /**
     * 创建时间
     */
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @TableField(fill = FieldFill.INSERT)
    private LocalDateTime createTime;


}
