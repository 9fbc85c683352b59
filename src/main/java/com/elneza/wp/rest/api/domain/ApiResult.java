/*
 * Generic result wrapper carrying success and failure flags, a code, info and error text, and a
 * typed payload. Lombok's all-args constructor takes the fields in declaration order, and callers
 * fill it positionally.
 */
package com.elneza.wp.rest.api.domain;

import com.elneza.wp.common.core.response.ResultCode;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class ApiResult<T> implements Serializable {
    /**
     * 请求结果
     */
    private boolean isSuccess;
    /**
     * 错误
     */
    private boolean isFailed;
    /**
     * 返回码
     */
    private String code;
    /**
     * 返回信息
     */
    private String info;
    /**
     * 响应失败异常信息
     */
    private String error;
    /**
     * 返回体
     */
    private T data;


    @Override
    public String toString() {
        // Leaves out isFailed and data, and adds the ResultCode looked up from code.
        return "ApiResult [isSuccess=" + isSuccess + ", info=" + info + ", error=" + this.error + ", code = " + this.code + ", message=" + ResultCode.fromCode(this.code) + "]";
    }
}
