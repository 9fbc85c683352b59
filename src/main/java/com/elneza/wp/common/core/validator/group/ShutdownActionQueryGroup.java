/*
 * Empty interface whose only role is to be named as a type elsewhere.
 */
package com.elneza.wp.common.core.validator.group;

public interface ShutdownActionQueryGroup {
	
}
