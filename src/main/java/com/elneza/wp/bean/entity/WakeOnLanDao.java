/*
 * Holds one Wake-on-LAN setting, mapped by MyBatis-Plus to table T_WAKE_ON_LAN, with accessors
 * generated by Lombok. Validation groups decide which checks run. AddGroup requires isEnabled, mac
 * and delay. UpdateGroup requires only id and still checks the format of any value that is
 * supplied.
 */
package com.elneza.wp.bean.entity;

import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.elneza.wp.common.core.validator.group.AddGroup;
import com.elneza.wp.common.core.validator.group.UpdateGroup;
import com.elneza.wp.common.core.xss.Xss;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Pattern;

import java.io.Serializable;

import lombok.Data;

import org.hibernate.validator.constraints.Length;
import org.hibernate.validator.constraints.Range;

/**
 *
 * About WOL data model
 */
@Data
@TableName(value = "T_WAKE_ON_LAN")
@Schema(description = "Wake on LAN settings")
public class WakeOnLanDao implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Required only under UpdateGroup, so a record being added may arrive with no id.
     */
    @Schema(description = "primary key ID")
    @NotNull(message = "id cannot be empty", groups = UpdateGroup.class)
    @TableId(value = "ID")
    private Long id;

    @NotNull(message = "isEnabled cannot be null", groups = {AddGroup.class})
    @Schema(description = "This MAC WOL enabled or not")
    private Boolean isEnabled;

    /**
     * Six hex pairs joined by colons or hyphens, and the separators may be mixed, so
     * 00-FF:2C-1B:72-88 also matches. On update a null mac passes because only the pattern applies
     * there.
     */
    @NotNull(message = "Mac address cannot be null", groups={ AddGroup.class })
    @Pattern(regexp = "^([0-9a-fA-F]{2}(:|-)){5}[0-9a-fA-F]{2}$", message = "Invalid MAC address", groups = { AddGroup.class, UpdateGroup.class})
    @Schema(description = "Mac address, format in 00-FF-2C-1B-72-88 or 00:FF:2C:1B:72:88")
    private String mac;

    /**
     * Range is inclusive, so 0 and 3600 seconds are both accepted.
     */
    @NotNull(message = "Delay time cannot be null", groups={ AddGroup.class })
    @Range(min = 0, max = 3600, message = "delay is out of range(0-3600)", groups = { AddGroup.class, UpdateGroup.class})
    @Schema(description = "WOL delay time, range: 0-3600, unit is second")
    private Integer delay;

    /**
     * The length check names no groups, so it runs only under the Default group and not when
     * validating AddGroup or UpdateGroup alone.
     */
    @Schema(description = "Description")
    @Length(max = 255, message = "Description cannot exceed 255 characters")
    @Xss(message = "The description cannot contain script characters.", groups = { AddGroup.class, UpdateGroup.class})
    private String description;

}
