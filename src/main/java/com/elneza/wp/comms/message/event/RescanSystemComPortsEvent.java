/*
 * Carries no data; only its type tells it apart from other events.
 */
package com.elneza.wp.comms.message.event;

public class RescanSystemComPortsEvent {
}
