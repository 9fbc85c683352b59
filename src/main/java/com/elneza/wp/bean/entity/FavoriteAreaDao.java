/*
 * Links a user ID to an area ID in the favorite area table, and Lombok generates the accessors.
 */
package com.elneza.wp.bean.entity;

import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

import lombok.Data;

@Data
@TableName("T_FAVORITE_AREA")
@Schema(description = "Favorite Area Dao")
public class FavoriteAreaDao implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * No ID type is given here, so the ID strategy comes from the global MyBatis-Plus setting.
     */
    @Schema(description = "Primary key ID")
    @TableId(value = "ID")
    private Long id;

    @Schema(description = "Area ID")
    private String areaId;

    @Schema(description = "User ID")
    private String userId;
}
