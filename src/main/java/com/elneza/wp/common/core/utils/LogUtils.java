/*
 * Routes log calls through one process-wide level: logMessage sends each message to debug, to info
 * or nowhere, depending on the level set by setLogLevel.
 */
package com.elneza.wp.common.core.utils;

import java.util.Locale;

import org.slf4j.Logger;

/**
 * 日志工具类
 * 
 */
public final class LogUtils {

	/**
	 * Volatile, so a level changed on one thread is seen by logging threads; it starts at DEBUG.
	 */
	private static volatile SpsLogLevel logLevel = SpsLogLevel.DEBUG;

	private LogUtils() {
	}

	public static boolean setLogLevel(String level) {
		if (StringUtil.isBlank(level)) {
			logLevel = SpsLogLevel.OFF;
			return true;
		}

		boolean result = false;
		// Matching ignores case and surrounding spaces, so " info " selects INFO. Any other text,
		// including "OFF", returns false and leaves the level unchanged.
		switch (level.trim().toUpperCase(Locale.ROOT)) {
		case "DEBUG":
			logLevel = SpsLogLevel.DEBUG;
			result = true;
			break;
		case "INFO":
			logLevel = SpsLogLevel.INFO;
			result = true;
			break;
		default:
			result = false;
		}

		return result;
	}

	public static SpsLogLevel getLogLevel() {
		return LogUtils.logLevel;
	}

	public static void logMessage(Logger logger, String message, Object... arguments) {
		switch (logLevel) {
		case DEBUG:
			logger.debug(message, arguments);
			break;
		case INFO:
			logger.info(message, arguments);
			break;
		default:
			break;
		}
	}

	public enum SpsLogLevel {
		DEBUG, INFO, OFF
	}
}
