/*
 * Holds a resource's id, key, category, name, type, path, permitted user type and logging flag,
 * with Lombok generating accessors, equals, hashCode and toString, and each field described for
 * the OpenAPI schema.
 */
package com.elneza.wp.bean.dto.resource;

import com.elneza.wp.common.core.validator.annotion.NotBlank;
import com.elneza.wp.common.core.validator.group.UpdateGroup;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

/**
 * The id's NotBlank is the project's own annotation, not the Jakarta one, and is bound to
 * UpdateGroup, so it is checked only when validation runs with that group.
 */
@Data
public class ResourceDto {

    /**
     * Primary key ID
     */
    @Schema(description = "Primary key ID")
    @NotBlank(message = "resource id can not be null", groups = {UpdateGroup.class})
    private Long id;

    /**
     * resource key
     */
    @Schema(description = "resource key")
    private String resourceKey;

    /**
     * resource category
     */
    @Schema(description = "resource category")
    private String resourceCategory;

    /**
     * resource name
     */
    @Schema(description = "resource name")
    private String resourceName;

    /**
     * resource type
     */
    @Schema(description = "resource type")
    private String resourceType;

    /**
     * resource path
     */
    @Schema(description = "resource path")
    private String resourcePath;

    /**
     * can access user type
     */
    @Schema(description = "can access user type")
    private String canAccessUserType;

    /**
     * is log
     */
    @Schema(description = "is log")
    private Boolean isLog;

}
