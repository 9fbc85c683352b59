/*
 * Maps a row of T_CREDENTIAL to a reusable credential that holds either a username and password or
 * SNMP settings, chosen by type, along with a usage code and audit fields. Bean Validation groups
 * split the rules: AddGroup requires name, type and usages, and UpdateGroup also requires id.
 * Range checks run in both groups but only on non-null values. Lombok generates accessors, equals,
 * hashCode and toString, and Jackson leaves null fields out of JSON.
 */
package com.elneza.wp.bean.entity;

import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.elneza.wp.common.core.validator.group.AddGroup;
import com.elneza.wp.common.core.validator.group.UpdateGroup;
import com.elneza.wp.common.core.xss.Xss;
import com.fasterxml.jackson.annotation.JsonInclude;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.NotNull;

import java.io.Serializable;
import java.time.LocalDateTime;

import lombok.Data;
import lombok.NoArgsConstructor;

import org.hibernate.validator.constraints.Range;

@Data
@NoArgsConstructor
@JsonInclude(JsonInclude.Include.NON_NULL)
@TableName("T_CREDENTIAL")
@Schema(description = "Credential own by user for reuse")
public class CredentialDao implements Serializable {

    /**
     * A fixed serial version keeps serialized instances readable while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Required only under UpdateGroup, so it may be null when adding; TableId maps it to the ID
     * primary-key column.
     */
    @NotNull(message = "id cannot be empty", groups = UpdateGroup.class)
    @Schema(description = "Primary key ID")
    @TableId(value = "ID")
    private String id;

    /**
     * NotEmpty rejects null and zero-length values in both groups, so an update cannot drop the
     * name.
     */
    @NotEmpty(message = "name cannot be empty", groups = {AddGroup.class, UpdateGroup.class})
    @Schema(description = "CredentialDao name")
    @Xss(message = "The name cannot contain script characters.", groups = {AddGroup.class, UpdateGroup.class})
    private String name;

    /**
     * Null fails only on add. On update, a null type skips the Range check because Bean Validation
     * treats null as valid, so the field may be omitted; a value such as 3 fails in either group.
     */
    @NotNull(message = "type cannot be null", groups = {AddGroup.class})
    @Range(min = 1, max = 2, message = "type is out of range(1-2)", groups = {AddGroup.class, UpdateGroup.class})
    @Schema(description = "CredentialDao category，1 - user name and password, 2 - Snmp")
    private Integer type;

    /**
     * Follows the same rule as type: 0 or 4 fail in both groups, and null is accepted only on
     * update.
     */
    @NotNull(message = "usages cannot be null", groups = {AddGroup.class})
    @Range(min = 1, max = 3, message = "usages is out of range(1-3)", groups = {AddGroup.class, UpdateGroup.class})
    @Schema(description = "Usage, 1-Discovery And Monitoring, 2-User Script, 3-Mass Device Management")
    private Integer usages;

    @Schema(description = "user name")
    @Xss(message = "The username cannot contain script characters.", groups = {AddGroup.class, UpdateGroup.class})
    private String username;

    /**
     * No constraint applies, so any value, including null, passes validation in both groups.
     */
    @Schema(description = "password")
    private String password;

    /**
     * None of the SNMP fields carry constraints, so codes outside the documented sets are not
     * rejected here.
     */
    @Schema(description = "Snmp version，1 - v1, 2 - v2c，3 - v3")
    private Integer snmpVersion;

    @Schema(description = "Snmp v1 community")
    private String community;

    @Schema(description = "Snmp v3 protocol security level, 1-NoAuthNoPrivacy, 2-AuthNoPrivacy, 3-AuthAndPrivacy")
    private Integer securityLevel;

    @Schema(description = "Authentication security type, 1-MD5, 2-SHA1, 3-SHA256, 4-SHA384, 5-SHA512")
    private Integer authType;

    @Schema(description = "Authentication password")
    private String authPassword;

    @Schema(description = "Privacy security type, 1-DES, 2-AES128, 3-AES192, 4-AES256")
    private Integer privacyType;

    @Schema(description = "Privacy password")
    private String privacyPassword;

    /**
     * Audit fields have no validation annotations; while they are null, NON_NULL keeps them out of
     * the JSON.
     */
    @Schema(description = "Created time")
    private LocalDateTime createTime;

    @Schema(description = "Creator User ID")
    private String createUserId;

    @Schema(description = "Updated time")
    private LocalDateTime updateTime;

    @Schema(description = "Last updated by User ID")
    private String updateUserId;

}
