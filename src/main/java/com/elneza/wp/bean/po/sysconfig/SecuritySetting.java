/*
 * Carries a single AES key string, with Lombok-generated accessors and constructors.
 */
package com.elneza.wp.bean.po.sysconfig;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class SecuritySetting {

	/**
	 * Aes Key
	 */
	private String aesKey;
}
