/*
 * Unchecked exception that carries an error code, a message and an optional detail. Most
 * constructors take the code and default text from a ResultCode or from strings and pass them to
 * MessageUtils.resolveMessage. The result is kept in the class's own message field, which
 * getMessage returns instead of the Throwable text.
 */
package com.elneza.wp.common.core.exception;

import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.common.core.utils.MessageUtils;

import lombok.Getter;

/***
 * 自定义异常
 * 
 */

@Getter
public class CustomException extends RuntimeException {

	private static final long serialVersionUID = 1L;
	private String code; // 错误具体编码
	private String message; // 错误的信息
	private String detail;

	public CustomException(String message) {
		this.message = message;
	}

	public CustomException(ResultCode resultCode) {

		code = resultCode.getCode();
		message = MessageUtils.resolveMessage(code, resultCode.getMessage());
	}

	public CustomException(ResultCode resultCode, Object... values) {
		code = resultCode.getCode();
		message = MessageUtils.resolveMessage(code, resultCode.getMessage(), values);
	}

	/**
	 * A single String after a ResultCode binds to this overload rather than the varargs one, so it
	 * becomes detail, not a format value.
	 */
	public CustomException(ResultCode resultCode, String detail) {
		code = resultCode.getCode();
		message = MessageUtils.resolveMessage(code, resultCode.getMessage());
		this.detail = detail;
	}

	public CustomException(String code, String message) {
		this.code = code;
		this.message = MessageUtils.resolveMessage(code, message);
	}

	/**
	 * Three String arguments select this overload over the varargs one, so the third is kept as
	 * detail.
	 */
	public CustomException(String code, String message, String detail) {
		this.code = code;
		this.message = MessageUtils.resolveMessage(this.code, message);
		this.detail = detail;
	}

	public CustomException(String code, String message, Object... values) {
		this.code = code;
		this.message = MessageUtils.resolveMessage(this.code, message, values);
	}

	/**
	 * Only the throwable's message is kept, stored in detail, and e must be non-null because its
	 * message is read.
	 */
	public CustomException(ResultCode resultCode, Throwable e) {
		code = resultCode.getCode();
		message = MessageUtils.resolveMessage(code, resultCode.getMessage());
		detail = e.getMessage();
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
