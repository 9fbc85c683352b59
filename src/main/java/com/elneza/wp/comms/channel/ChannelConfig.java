/*
 * Typed configuration base that every channel configuration class extends, bound to Channel.
 */
package com.elneza.wp.comms.channel;

import com.elneza.wp.comms.EntityConfig;

public abstract class ChannelConfig<E extends ChannelConfig<?>> extends EntityConfig<Channel, E> {
}
