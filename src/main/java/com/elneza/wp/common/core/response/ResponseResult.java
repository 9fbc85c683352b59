/*
 * Uniform response envelope of code, message and data; the constructors are protected and the
 * static factories create instances. Success factories use ResultCode.SUCCESS, and failure
 * factories take a code and text directly or from an IErrorCode or ResultCode. Most factories pass
 * the text through MessageUtils.resolveMessage or translate, but create, createWithDetail,
 * fromResultCode and ofMessage store it unchanged. createWithObject converts its payload to a
 * Jackson tree, and toResponseEntity wraps any result as a JSON HTTP response with a chosen
 * status.
 */
package com.elneza.wp.common.core.response;

import com.elneza.wp.common.core.utils.MessageUtils;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import java.io.Serializable;

import lombok.Getter;

import org.apache.commons.lang3.StringUtils;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;

/***
 * 返回结果对象
 *
 */
@Getter
public class ResponseResult<T> implements Serializable {
    private String code;

    private String message;

    private T data;

    protected ResponseResult() {
    }

    protected ResponseResult(String code, String message, T data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    /**
     * 请求成功
     */
    public static <T> ResponseResult<T> success() {
        return new ResponseResult<>(
                ResultCode.SUCCESS.getCode(), MessageUtils.resolveMessage(ResultCode.SUCCESS.getCode(), ResultCode.SUCCESS.getMessage()), null);

    }

    /**
     * 请求成功带返回数据
     */
    public static <T> ResponseResult<T> successWithData(T data) {
        return new ResponseResult<>(ResultCode.SUCCESS.getCode(), MessageUtils.resolveMessage(ResultCode.SUCCESS.getCode(), ResultCode.SUCCESS.getMessage()), data);

    }

    /**
     * 请求成功带返回数据 带自定义消息
     */
    public static <T> ResponseResult<T> successWithMessage(T data,String message) {
        return new ResponseResult<>(ResultCode.SUCCESS.getCode(), MessageUtils.resolveMessage(ResultCode.SUCCESS.getCode(), message), data);

    }

    /**
     * 输出json格式，省略null的属性
     */
    private static <T> ResponseResult<T> build(String code, String msg, Object data) {
        // The raw type lets a JsonNode be stored as data whatever T the caller expects, so a
        // createWithObject result holds a Jackson tree rather than the original object.
        ResponseResult result = new ResponseResult<>();
        result.setCode(code);
        result.setMessage(msg);
        result.setData(toJsonNode(data));
        return result;
    }

    private static JsonNode toJsonNode(Object data) {
        // A new mapper is configured on every call. NON_NULL drops null-valued properties from the
        // tree, and JavaTimeModule lets java.time values such as LocalDate be converted.
        ObjectMapper mapper = new ObjectMapper();
        mapper.setDefaultPropertyInclusion(JsonInclude.Include.NON_NULL);
        mapper.registerModule(new JavaTimeModule());
        return mapper.valueToTree(data);
    }

    /**
     * 请求失败
     */
    public static <T> ResponseResult<T> create(String code, String message) {
        return new ResponseResult<>(code, message, null);
    }

    /**
     * 请求失败 + 抽象描述
     */
    public static <T> ResponseResult<T> createWithDetail(String code, String message, String detail) {
        // Neither part is resolved and they are joined with a comma: message "Failed" and detail
        // "timeout" give "Failed,timeout", and a null detail gives "Failed,null".
        String s = message + "," + detail;
        return new ResponseResult<>(code, s, null);
    }

    /**
     * 用错误枚举来生成提示信息（Resolved）
     */
    public static <T> ResponseResult<T> fromErrorCode(IErrorCode errorCode) {
        return new ResponseResult<>(errorCode.getCode(), MessageUtils.resolveMessage(errorCode.getCode(), errorCode.getMessage()), null);
    }

    /**
     * 用错误枚举来生成提示信息(替换式)
     */
    public static <T> ResponseResult<T> fromErrorCodeWithValues(IErrorCode errorCode, Object... values) {
        return new ResponseResult<>(errorCode.getCode(), MessageUtils.resolveMessage(errorCode.getCode(), errorCode.getMessage(), values), null);
    }

    /**
     * 用错误码和信息来生成提示信息（Resolved）
     */
    public static <T> ResponseResult<T> createResolved(String code, String message) {
        return new ResponseResult<>(code, MessageUtils.resolveMessage(code, message), null);
    }

    /**
     * 请求失败 + 抽象描述(Resolved)
     */
    public static <T> ResponseResult<T> createResolvedWithDetail(String code, String message, String detail) {
        // Only the message is resolved, and the detail is appended verbatim after a comma.
        String m = MessageUtils.resolveMessage(code, message);

        String s = m + "," + detail;
        return new ResponseResult<>(code, s, null);
    }
    
    /**
     * 请求失败 (返回子系统对象)
     */
    public static <T> ResponseResult<T> createWithObject(String code, String message, Object object) {
        return build(code, message, object);
    }

    /**
     * 用错误枚举来生成提示信息（Resolved）且带上自定义提示后缀
     */
    public static <T> ResponseResult<T> fromErrorCodeWithSuffix(IErrorCode errorCode, String messageSuffix) {
        String message = errorCode.getMessage();
        String s = MessageUtils.resolveMessage(errorCode.getCode(), message);
        // Null, empty or whitespace suffixes are skipped. Otherwise the suffix goes through
        // MessageUtils.translate and is joined with a comma, so resolved "Error" with suffix "x"
        // gives "Error," followed by the translated x.
        if (StringUtils.isNotBlank(messageSuffix)) {
            s = s + "," + MessageUtils.translate(messageSuffix);
        }
        return new ResponseResult<>(errorCode.getCode(), s, null);
    }

    /**
     * 用错误枚举来生成提示信息（Resolved）且带上自定义提示后缀
     */
    public static <T> ResponseResult<T> fromErrorCodeWithSuffixAndData(IErrorCode errorCode, String messageSuffix, T data) {
        String message = errorCode.getMessage();
        String s = MessageUtils.resolveMessage(errorCode.getCode(), message);
        // Same suffix rule as fromErrorCodeWithSuffix, but the typed data is kept as given.
        if (StringUtils.isNotBlank(messageSuffix)) {
            s = s + "," + MessageUtils.translate(messageSuffix);
        }
        return new ResponseResult<>(errorCode.getCode(), s, data);
    }
    
    /**
     * 请求验证失败
     */
    public static <T> ResponseResult<T> unauthorized(T data, String language) {
        // Unlike the other factories, the language is passed explicitly to translate with an empty
        // argument array, so the text is chosen for that language argument.
        return new ResponseResult<>(ResultCode.UNAUTHORIZED.getCode(), MessageUtils.translate(language, ResultCode.UNAUTHORIZED.getCode(), ResultCode.UNAUTHORIZED.getMessage(), new Object[0]), data);
    }
    
    /**
     * Raw types let any result be wrapped. The Content-Type header is set to application/json and
     * the status is used as given.
     */
    public static ResponseEntity toResponseEntity(ResponseResult failed, HttpStatus status) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        return new ResponseEntity<>(failed, headers, status);
    };
    
	public static <T> ResponseResult<T> forbidden(T data) {
		return new ResponseResult<>(ResultCode.FORBIDDEN.getCode(),
				MessageUtils.resolveMessage(ResultCode.FORBIDDEN.getCode(), ResultCode.FORBIDDEN.getMessage()), data);
	}
	    

    public static <T> ResponseResult<T> fromResultCode(ResultCode code, T t) {
        // The ResultCode message is used unresolved, unlike in success and forbidden.
        return new ResponseResult<T>(code.getCode(), code.getMessage(), t);
    }

    public static <T> ResponseResult<T> fromResultCode(ResultCode code) {
        return fromResultCode(code, null);
    }

    /**
     * 请求成功, with the given message as it is
     */
    public static <T> ResponseResult<T> ofMessage(String message) {
        // Skips resolution, so the message reaches the client exactly as passed.
        return new ResponseResult<>(ResultCode.SUCCESS.getCode(), message, null);
    }
    

    /**
     * Public setters let build fill an instance made by the no-argument constructor.
     */
    public void setCode(String code) {
		this.code = code;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setData(T data) {
		this.data = data;
	}

}
