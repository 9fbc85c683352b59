/*
 * Carries one operation-log record from ApiLogAspect to Spring event listeners, and Lombok @Data
 * generates its accessors, equals, hashCode and toString. businessType, operatorType and status
 * hold enum ordinals, so reordering those enums changes the stored numbers.
 */
package com.elneza.wp.common.log.event;

import java.io.Serializable;
import java.time.LocalDateTime;

import lombok.Data;

/**
 * 操作日志记录
 */
@Data
public class OperLogEvent implements Serializable {

    /**
     * Fixed serialization version, so serialized records keep this ID even when fields change.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 日志主键
     */
    private Long operId;

    /**
     * 操作模块
     */
    private String module;

    /**
     * 业务名称
     */
    private String name;

    /**
     * 业务类型
     */
    private Integer businessType;

    /**
     * 请求方法
     */
    private String method;

    /**
     * 请求方式
     */
    private String requestMethod;

    /**
     * 操作类别
     */
    private Integer operatorType;

    /**
     * 操作人员
     */
    private String operUser;

    /**
     * 请求URL
     */
    private String operUrl;

    /**
     * 操作地址
     */
    private String operIp;

    /**
     * 操作地点
     */
    private String operLocation;

    /**
     * 请求参数
     */
    private String operParam;

    /**
     * 返回参数
     */
    private String jsonResult;

    /**
     * 操作状态
     */
    private Integer status;

    /**
     * 错误消息
     */
    private String errorMsg;

    /**
     * 创建时间
     */
    private LocalDateTime createTime;

    /**
     * 资源URI
     */
    private String resourceUri;

    /**
     * 消耗时间
     */
    private Long duration;


}
