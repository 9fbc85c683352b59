/*
 * Broadcasts a message to logged-in terminals by running the wall command with the message as one
 * argument, then waiting for it to exit.
 */
package com.elneza.wp.common.core.utils;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

/**
 * 发送系统广播
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class WallUtils {

    /**
     * 发送广播
     *
     * @param message 广播主体
     */
    public static void broadcastMessage(String message) {
        String[] cmdArray = {"wall", message};
        // Failures are swallowed, so callers get no signal of whether it ran.
        try {
            Runtime.getRuntime().exec(cmdArray).waitFor();
        } catch (Throwable ignored) {
        }
    }

}
