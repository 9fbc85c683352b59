/*
 * Flat record of a remote device that combines its state and network identity with details of the
 * power source that feeds it, plus the query fields inherited from QueryDeviceApiDto. It carries
 * no validation annotations, so any field may be null. Equality and hashing use the same
 * reflective field comparison as the other asset DTOs.
 */
package com.elneza.wp.bean.dto.assetRemoteDevice;

import com.baomidou.mybatisplus.annotation.TableField;
import com.elneza.wp.bean.dto.assetdevice.QueryDeviceApiDto;
import com.elneza.wp.common.core.utils.BeanCopyUtil2;
import com.elneza.wp.common.core.utils.EqualsUtils;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;
import java.util.Objects;

import lombok.Data;

@Data
public class AssetRemoteDevicePageDto extends QueryDeviceApiDto {

    @Schema(description = "Primary key ID")
    private String id;
    /**
     * Unlike the single-device request, which holds one shutdown type string, this field holds a
     * list of them.
     */
    @Schema(description = "shutdown type")
    private List<String> shutdownType;

    @Schema(description = "detail")
    private String detail;

    @Schema(description = "name")
    private String name;

    @Schema(description = "connectionState")
    private String connectionState;

    @Schema(description = "runStatus")
    private String runState;

    @Schema(description = "IP address")
    private String ip;

    @Schema(description = "hostname")
    private String hostname;

    @Schema(description = "areaId")
    private String areaId;

    @Schema(description = "Power source device ID")
    private String powerSourceId;

    @Schema(description = "Power supply load segment2, 0-master，1-outlet1，2-outlet2")
    private Integer powerSourceOutlet;

    @Schema(description = "powerSource SerialNumber")
    private String powerSourceSerial;

    @Schema(description = "powerSource model")
    private String powerSourceModel;

    /**
     * Marked as not existing in the table, so MyBatis-Plus does not map it to a database column.
     */
    @Schema(description = "powerSource alias")
    @TableField(exist = false)
    private String powerSourceAlias;

    @Schema(description = "client Id")
    private String clientId;

    @Schema(description = "rootId")
    private String rootId;

    @Schema(description = "criticality")
    private String criticality;

    /**
     * Boxed Boolean fields, so null is possible here as well as the two described values.
     */
    @Schema(description = "Whether Wake-On-LAN is needed, true-need,default false-not needed")
    private Boolean wakeOnLan;

    @Schema(description = "Whether Wake-On-LAN is supported,default true-support,false-not support")
    private Boolean wakeOnLanCapable;

    @Schema(description = "vendor")
    private String vendor;

    @Schema(description = "managed By")
    private String managedBy;

    @Schema(description = "parent id")
    private String parentId;

    @Schema(description = "is protected")
    private Boolean isProtected;


    /**
     * Exceptions from the reflective comparison yield false.
     */
    @Override
    public boolean equals(Object obj) {
        try {
            return EqualsUtils.reflectionEquals(this, obj);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Built from fieldValues to match the reflective equals, and it stands in for the hashCode
     * that Lombok would generate.
     */
    @Override
    public int hashCode() {
        return Objects.hash(BeanCopyUtil2.fieldValues(this));
    }

}
