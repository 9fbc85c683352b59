/*
 * Marker subtype of Entity that declares no methods of its own.
 */
package com.elneza.wp.comms;

public interface Physical extends Entity {
}
