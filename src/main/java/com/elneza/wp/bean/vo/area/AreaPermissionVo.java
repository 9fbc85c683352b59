/*
 * Carries one user group's permission on one area, holding both ids together with their names.
 * Lombok's @Data generates the accessors, equals, hashCode and toString.
 */
package com.elneza.wp.bean.vo.area;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

@Data
@Schema(description = "Area Permission Object")
public class AreaPermissionVo {

    @Schema(description = "primary key ID")
    private String permissionId;

    @Schema(description = "UserDao group ID")
    private String userGroupId;

    @Schema(description = "UserDao group name")
    private String userGroupName;

    @Schema(description = "Area ID")
    private String areaId;

    @Schema(description = "Area Name")
    private String areaName;

    /**
     * The level is a nullable Integer, not an enum, so nothing here rejects values outside -1 to
     * 3.
     */
    @Schema(description = "Permission level,-1-no，1-readonly，2-control，3-admin")
    private Integer permissionLevel;

    @Schema(description = "manage")
    private Boolean manage;

    @Schema(description = "noPer")
    private Boolean noPer;
}
