/*
 * Runtime exception carrying a code, a message and an optional detail, where most constructors
 * take the code and message from a ResultCode or from strings and pass them through
 * MessageUtils.defaultMessage before storing the result. The message lives in its own field, and
 * the overridden getMessage returns that field, so callers see the processed text rather than the
 * superclass message.
 */
package com.elneza.wp.common.core.exception;

import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.common.core.utils.MessageUtils;

import lombok.Getter;

/**
 * 自定义异常类
 *
 */
public class CustomException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	@Getter
	private String code;
	
	//消息提示
	private String message;
	
	@Getter
	private String detail;
	
	public CustomException(String message) {
		this.message = message;
	}
	
	public CustomException(ResultCode resultCode){
		this.code=resultCode.getCode();
		this.message = MessageUtils.defaultMessage(code, resultCode.getMessage());
	}
	
	public CustomException(ResultCode resultCode, Object... values){
		this.code=resultCode.getCode();
		this.message = MessageUtils.defaultMessage(code, resultCode.getMessage(),values);
	}
	
	/**
	 * With a ResultCode and one String argument, Java picks this overload over the varargs one, so
	 * the string becomes detail rather than a format value.
	 */
	public CustomException(ResultCode resultCode, String detail){
		this.code=resultCode.getCode();
		this.message = MessageUtils.defaultMessage(code, resultCode.getMessage());
		this.detail=detail;
	}
	
	public CustomException(String code, String message) {
		this.code = code;
		this.message = MessageUtils.defaultMessage(code, message);
	}
	
	public CustomException(String code, String message,String detail) {
		this.code = code;
		this.message = MessageUtils.defaultMessage(code, message);
		this.detail=detail;
	}
	
	public CustomException(String code, String message,Object... values) {
		this.code = code;
		this.message = MessageUtils.defaultMessage(code, message,values);
	}

	/**
	 * The throwable's message becomes detail; a null e throws NullPointerException here.
	 */
	public CustomException(ResultCode resultCode, Throwable e){
		this.code=resultCode.getCode();
		this.message = MessageUtils.defaultMessage(code, resultCode.getMessage());
		this.detail = e.getMessage();
	}

	public CustomException(String message, Throwable e) {
        super(message, e);
        this.message = message;
	}

	@Override
	public String getMessage() {
		return message;
	}
}
