/*
 * Single-method callback that takes one event as a string.
 */
package com.elneza.wp.tray.sse;

public interface EventHandler {
    void handle(String event);
}
