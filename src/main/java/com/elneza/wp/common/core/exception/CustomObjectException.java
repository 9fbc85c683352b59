/*
 * Unchecked exception that pairs an error code and a resolved message with an arbitrary data
 * object, read back through getCode, getMessage and getObject.
 */
package com.elneza.wp.common.core.exception;

import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.common.core.utils.MessageUtils;

/***
 * 自定义异常对象
 * 
 */
public class CustomObjectException extends RuntimeException {

	private static final long serialVersionUID = 1L;
	private String code; // 错误具体编码
	private String message; // 错误的信息
	private Object object; // 错误的数据对象

	public CustomObjectException(ResultCode resultCode, Object object) {

		this.code = resultCode.getCode();
		this.message = MessageUtils.resolveMessage(resultCode.getCode(), resultCode.getMessage());

		this.object = object;
	}

	public CustomObjectException(String code, String message, Object object) {
		this.code = code;
		this.message = MessageUtils.resolveMessage(this.code, message);
		this.object = object;
	}

	/**
	 * The message is passed to resolveMessage as both code and default text, while code and object
	 * stay null here.
	 */
	public CustomObjectException(String message, Throwable e) {
		super(message, e);
		this.message = MessageUtils.resolveMessage(message, message);
	}

	/**
	 * Returns the resolved field, not the text given to the superclass.
	 */
	@Override
	public String getMessage() {
		return message;
	}

	public String getCode() {
		return code;
	}

	public Object getObject() {
		return object;
	}

}
