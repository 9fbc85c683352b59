/*
 * Carries a user group's name, data scope and description as request data, with checks split by
 * validation group: the name gets the NotBlank check only under AddGroup, so an update may leave
 * it out. The Xss check covers both name and description under AddGroup and UpdateGroup. dataScope
 * has no check at all.
 */
package com.elneza.wp.bean.dto.usergroup;

import com.elneza.wp.common.core.validator.annotion.NotBlank;
import com.elneza.wp.common.core.validator.group.AddGroup;
import com.elneza.wp.common.core.validator.group.UpdateGroup;
import com.elneza.wp.common.core.xss.Xss;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

import lombok.Data;

@Data
@Schema(description = "User Group Dto")
public class UserGroupDto implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * User group name
     */
    @Schema(description = "User group name", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @NotBlank(message = "user group name cannot be null", groups = AddGroup.class)
    @Xss(message = "The user group name cannot contain script characters.", groups = {AddGroup.class, UpdateGroup.class})
    private String name;

    /**
     * data Scope
     */
    @Schema(description = "data Scope")
    private Integer dataScope;

    /**
     * description
     */
    @Schema(description = "description")
    @Xss(message = "The user group description cannot contain script characters.", groups = {AddGroup.class, UpdateGroup.class})
    private String description;
}
