package com.elneza.wp.vm.constant;

/**
 * 虚拟机模块常量
 */
public interface VmConstant {

	/**
	 * 关机状态迁移的异常标识
	 */
	String POWERED_OFF_MIGRATE_EXCEPTION = "poweredOffMigrateException";

}
