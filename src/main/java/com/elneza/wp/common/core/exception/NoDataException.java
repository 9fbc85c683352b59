/*
 * Runtime exception signalling missing data, holding a ResultCode and an optional remark; its
 * message is always the ResultCode's message.
 */
package com.elneza.wp.common.core.exception;

import com.elneza.wp.common.core.response.ResultCode;

/**
 * 没有数据
 *
 */
public class NoDataException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	
	ResultCode resultCode;

	/**额外说明*/
	private String remark;
	
	public NoDataException(){
		this(ResultCode.COMMON_OBJECT_NOT_EXIST, null);
	}

	public NoDataException(final ResultCode resultCode, final String remark) {
		this.resultCode = resultCode;
		this.remark = remark;
	}

	@Override
	public String getMessage() {
		// A null resultCode passed to the two-argument constructor makes this throw
		// NullPointerException.
		return resultCode.getMessage();
	}

	public ResultCode getResultCode() {
		return resultCode;
	}

	public String getRemark() {
		return remark;
	}
}
