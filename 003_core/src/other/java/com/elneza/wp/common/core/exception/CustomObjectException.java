/*
 * Runtime exception that carries a code, a message and an arbitrary data object, so a handler can
 * return the object alongside the code; the message passes through MessageUtils.defaultMessage and
 * is served by the overridden getMessage.
 */
package com.elneza.wp.common.core.exception;

import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.common.core.utils.MessageUtils;

/**
 * 自定义异常类
 *
 */
public class CustomObjectException extends  RuntimeException{
	private static final long serialVersionUID = 1L;
	
	private String code;
	
	//消息提示
	private String message;

	//数据对象
	private Object object;

	public CustomObjectException(ResultCode resultCode, Object object){
		this.code=resultCode.getCode();
		this.message = MessageUtils.defaultMessage(resultCode.getCode(), resultCode.getMessage());
		this.object=object;
	}

	public CustomObjectException(String code, String message, Object object){
		this.code = code;
		this.message = MessageUtils.defaultMessage(code, message);
		this.object=object;
	}

	/**
	 * Here the message doubles as the code argument to defaultMessage, while the code and object
	 * fields stay null.
	 */
	public CustomObjectException(String message, Throwable e) {
        super(message, e);
        this.message = MessageUtils.defaultMessage(message, message);
	}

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
