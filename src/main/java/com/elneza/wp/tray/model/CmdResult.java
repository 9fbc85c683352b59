package com.elneza.wp.tray.model;

/**
 * Result of a script run by the tray: success and failure flags, its output and its error text.
 */
public record CmdResult(boolean success, boolean failed, String info, String error) {
}
