/*
 * Maps a row of T_DEVICE_CREDENTIAL, a credential linked to one device through deviceId. It
 * carries the same username, password and SNMP fields as the reusable credential, plus an SNMP
 * engine ID. The validation groups make deviceId required in both groups, type required only on
 * add, and id required only on update. Lombok supplies accessors, equality and toString, and
 * Jackson drops null fields from JSON.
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

import lombok.Data;
import lombok.NoArgsConstructor;

import org.hibernate.validator.constraints.Range;

@Data
@NoArgsConstructor
@JsonInclude(JsonInclude.Include.NON_NULL)
@TableName("T_DEVICE_CREDENTIAL")
@Schema(description = "Credential bind to device")
public class DeviceCredentialDao implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Required only under UpdateGroup. No constraint here links a present id to empty content
     * fields, so that rule depends on callers.
     */
    @NotNull(message = "id cannot be empty", groups = UpdateGroup.class)
    @Schema(description = "Credential ID. When searching or updating a device certificate, using the ID means obtaining the certificate from the certificate table, and there is no need to fill in the certificate content.")
    @TableId(value = "ID")
    private String id;

    /**
     * NotEmpty in both groups, so a device credential can never be validated without its owning
     * device, whether null or zero-length.
     */
    @NotEmpty(message = "deviceId cannot be empty", groups = {AddGroup.class, UpdateGroup.class})
    @Schema(description = "The device ID this credential belong to")
    private String deviceId;

    /**
     * Null is rejected only on add. In either group, a value such as 0 or 3 fails the 1 to 2
     * range, while a null type on update passes.
     */
    @NotNull(message = "type cannot be null", groups = {AddGroup.class})
    @Range(min = 1, max = 2, message = "type is out of range(1-2)", groups = {AddGroup.class, UpdateGroup.class})
    @Schema(description = "CredentialDao category，1 - user name and password, 2 - Snmp")
    private Integer type;

    /**
     * Only the Xss constraint applies, with no NotEmpty, so a null username passes even when type
     * is 1.
     */
    @Schema(description = "user name")
    @Xss(message = "The username cannot contain script characters.", groups = {AddGroup.class, UpdateGroup.class})
    private String username;

    /**
     * The password and SNMP fields below have no constraints, so their coded values are not
     * range-checked here.
     */
    @Schema(description = "password")
    private String password;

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
     * Present only on the device-bound credential and unconstrained; when it is null, it is
     * omitted from JSON.
     */
    @Schema(description = "Engine ID")
    private String engineId;

}
