/*
 * Request body for creating or updating an area, with validation chosen by group. AddGroup
 * requires a name and a parent id and forbids an area id. UpdateGroup requires the area id.
 * Free-text fields are checked by Xss, and the email is checked by EmailFormat under both groups.
 */
package com.elneza.wp.bean.dto.area;

import com.elneza.wp.common.core.validator.annotion.EmailFormat;
import com.elneza.wp.common.core.validator.annotion.NotBlank;
import com.elneza.wp.common.core.validator.group.AddGroup;
import com.elneza.wp.common.core.validator.group.UpdateGroup;
import com.elneza.wp.common.core.xss.Xss;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.Null;

import lombok.Data;

@Data
@Schema(description = "Area Dto")
public class AreaDto {

    /**
     * The area id must be absent on add and present on update, which lets one class serve both
     * operations.
     */
    @Schema(description = "Area id")
    @NotBlank(message = "Area id can not be null", groups = UpdateGroup.class)
    @Null(message = "Area id must be null", groups = AddGroup.class)
    private String areaId;

    @NotBlank(message = "Area name can not be null", groups = AddGroup.class)
    @Schema(description = "Area name")
    @Xss(message = "The area name cannot contain script characters.", groups = {AddGroup.class, UpdateGroup.class})
    private String areaName;

    /**
     * No constraint applies to the level, so any integer or null passes validation.
     */
    @Schema(description = "Area level，0 - root，1 -Level1，2 -Level2，3-Level3")
    private Integer areaLevel;

    /**
     * The parent id is required only on add, so an update may leave it null.
     */
    @NotBlank(message = "Parent area id can not be null", groups = AddGroup.class)
    @Schema(description = "Parent area id")
    private String parentId;

    @Xss(message = "The description cannot contain script characters.", groups = {AddGroup.class, UpdateGroup.class})
    @Schema(description = "description")
    private String description;

    @Schema(description = "contact user name")
    @Xss(message = "The contact name cannot contain script characters.")
    private String contactName;

    @Xss(message = "The contact phone cannot contain script characters.", groups = {AddGroup.class, UpdateGroup.class})
    @Schema(description = "contact phone")
    private String contactPhone;

    @Schema(description = "contact email")
    @EmailFormat(message = "email.format.not.true", groups = {AddGroup.class, UpdateGroup.class})
    @Xss(message = "The contact email cannot contain script characters.", groups = {AddGroup.class, UpdateGroup.class})
    private String contactEmail;

    /**
     * This flag has no constraint or schema description, and as a Boolean wrapper it stays null
     * when the request omits it.
     */
    private Boolean isUploadedFile;
}
