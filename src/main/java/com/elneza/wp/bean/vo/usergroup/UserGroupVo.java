/*
 * Carries a user group's fields out to API callers as a plain data holder; Lombok generates its
 * accessors, equality and string form, and the schema annotations describe each field in the
 * OpenAPI documentation.
 */
package com.elneza.wp.bean.vo.usergroup;

import com.fasterxml.jackson.annotation.JsonFormat;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serial;
import java.time.LocalDateTime;

import lombok.Data;

@Data
@Schema(description = "用户组视图对象")
public class UserGroupVo {

    @Serial
    private static final long serialVersionUID = 1L;

    @Schema(description = "primary key ID")
    private String id;

    @Schema(description = "UserDao group name")
    private String name;

    @Schema(description = "Category,0(Default,cannot be deleted),1(Custom)")
    private Integer category;

    @Schema(description = "dataScope(1:all data 2:custom data 3:current area&subArea data),default 3")
    private Integer dataScope;

    /**
     * Jackson reads and writes this value to the second with no zone or offset, so any fractional
     * seconds are left out of the output.
     */
    @Schema(description = "last time")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private LocalDateTime lastTimestamp;

    @Schema(description = "last user ID")
    private String lastUserId;

    @Schema(description = "description")
    private String description;

}
