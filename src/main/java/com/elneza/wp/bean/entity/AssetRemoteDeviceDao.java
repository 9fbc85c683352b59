/*
 * Maps one row of T_ASSET_REMOTE_DEVICE to a MyBatis-Plus entity, with Lombok's @Data generating
 * accessors, equals, hashCode and toString. Fields without exist = false are persisted columns.
 * Fields marked exist = false are left out of generated SQL, so they stay null unless other code
 * fills them. Those fields carry power-source details, composite members, and shutdown conditions
 * and actions. Audit fields are set by MyBatis-Plus auto-fill rather than by callers.
 */
package com.elneza.wp.bean.entity;

import com.baomidou.mybatisplus.annotation.FieldFill;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.elneza.wp.bean.dto.assetRemoteDevice.ShutdownDeviceOfCommonPowerSource;
import com.elneza.wp.bean.vo.assetdevice.AssetPowerSourceVo;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.util.List;

import lombok.Data;

@TableName("T_ASSET_REMOTE_DEVICE")
@Data
public class AssetRemoteDeviceDao implements Serializable {

    /**
     * Fixed version so serialized instances stay compatible while the class shape is unchanged.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 设备id
     */
    @TableId(value = "ID")
    private String id;

    /**
     * 关闭方式
     */
    private String shutdownType;

    /**
     * 描述
     */
    private String description;

    /**
     * vCenter目标的ID
     */
    private String morId;

    /**
     * 设备名称
     */
    private String name;

    /**
     * 连接状态
     */
    private String connectionState;

    /**
     * 运行状态
     */
    private String runState;

    /**
     * IP
     */
    private String ip;

    /**
     * 区域id
     */
    private String areaId;

    /**
     * Not a column, so insert and update ignore it; it is only set when a query or service fills
     * it.
     */
    @TableField(exist = false)
    private String areaName;

    /**
     * 电源设备ID
     */
    private String powerSourceId;

    /**
     * 电源出口
     */
    private Integer powerSourceOutlet;

    /**
     * This and the following powerSource fields describe the device row referenced by
     * powerSourceId; none are stored in this table.
     */
    @TableField(exist = false)
    private String powerSourceSerial;

    @TableField(exist = false)
    private String powerSourceModel;

    @TableField(exist = false)
    private String powerSourceAlias;

    @TableField(exist = false)
    private String powerSourceAreaId;

    @TableField(exist = false)
    private String powerSourceCompositeName;

    @TableField(exist = false)
    private String powerSourceCompositeAreaId;

    @TableField(exist = false)
    private Integer powerSourceConnectType;

    /**
     * 组成复合电源的其他设备
     */
    @TableField(exist = false)
    private List<AssetPowerSourceVo> devicesInCompositeDevice;

    /**
     * 客户端ID
     */
    private String clientId;

    /**
     * 代理所请求的ID
     */
    private String rootId;

    /**
     * 主机名
     */
    private String hostname;

    /**
     * MAC地址
     */
    private String mac;

    /**
     * 操作系统
     */
    private String os;

    /**
     * 用户账户
     */
    private String username;

    /**
     * 用户密码
     */
    @JsonIgnore
    private String password;

    /**
     * 端口号
     */
    private Integer port;

    /**
     * 重要程度
     */
    private String criticality;

    /**
     * 支持Wake-on-LAN Enabled
     */
    private Boolean wakeOnLan;

    /**
     * 支持Wake-on-LAN
     */
    private Boolean wakeOnLanCapable;

    /**
     * 制造商
     */
    private String vendor;

    /**
     * 设备被使用在策略引擎
     */
    private String managedBy;

    /**
     * MD层级关联的父级ID
     */
    private String parentId;

    /**
     * 是否受保护
     */
    private Boolean isProtected;

    /**
     * 执行的动作编码
     */
    private String doneAction;

    /**
     * 是否复合电源
     */
    private Boolean isCompositePowerSource;

    /**
     * Plain mapped column with no auto-fill, so it keeps whatever value the caller sets.
     */
    private Long timekey;


    /**
     * Serialized as text with second precision and no zone; the column value is supplied by insert
     * auto-fill, which needs a registered fill handler.
     */
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @TableField(fill = FieldFill.INSERT)
    private LocalDateTime createTime;

    /**
     * Filled only on insert, so updates leave the original creator untouched.
     */
    @TableField(fill = FieldFill.INSERT)
    private String createUser;

    /**
     * Filled only on update, so it remains null until the first update.
     */
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @TableField(fill = FieldFill.UPDATE)
    private LocalDateTime updateTime;

    @TableField(fill = FieldFill.UPDATE)
    private String updateUser;

    /**
     * Runtime-only list, never written by this entity's SQL.
     */
    @TableField(exist = false)
    private List<ShutdownDeviceOfCommonPowerSource> shutdownDevicesOfCommonPowerSource;


    /**
     * Runtime-only list of outlet numbers; persistence never reads it.
     */
    @TableField(exist = false)
    private List<Integer> outletsOfPowerSourceId;

    /**
     * Runtime-only; conditions and actions are kept in their own tables and must be loaded
     * separately.
     */
    @TableField(exist = false)
    private List<ShutdownConditionDao> shutdownConditions;

    @TableField(exist = false)
    private List<ShutdownActionDao> shutdownActions;
}
