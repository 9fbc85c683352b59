/*
 * An unchecked exception that carries only a text message, without cause.
 */
package com.elneza.wp.vm.exception;

public class VmException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public VmException(String msg) {
		super(msg);
	}
}
