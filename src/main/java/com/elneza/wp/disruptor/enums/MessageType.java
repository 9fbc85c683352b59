/*
 * Holds RecoverConfig, whose name tags one consumer's message type.
 */
package com.elneza.wp.disruptor.enums;

public enum MessageType {

    RecoverConfig;

}
