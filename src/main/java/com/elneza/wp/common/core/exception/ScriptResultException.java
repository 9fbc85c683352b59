/*
 * Runtime exception for a failed script call, carrying a ResultCode and a remark; it does not
 * override getMessage, and no message reaches the superclass, so readers use the getters.
 */
package com.elneza.wp.common.core.exception;

import com.elneza.wp.common.core.response.ResultCode;

/**
 * 脚本调用异常
 *
 */
public class ScriptResultException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	ResultCode resultCode;

	/**额外说明*/
	private String remark;

	public ScriptResultException(final ResultCode resultCode, final String remark) {
		this.resultCode = resultCode;
		this.remark = remark;
	}

	public ResultCode getResultCode() {
		return resultCode;
	}

	public String getRemark() {
		return remark;
	}
}
