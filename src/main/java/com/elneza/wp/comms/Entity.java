package com.elneza.wp.comms;

/**
 * EntityBase orders and compares entities by the type and distinguisher of their config.
 */
public interface Entity extends Comparable<Entity> {
	/**
	 * Shows if the entity was ever open
	 * 
	 * @return true if this entity is open, false otherwise;
	 */
	boolean isOpened();
	
	/**
	 * Provides unified access to the entity's configuration
	 * 
	 * @return configuration for this entity
	 */
	EntityConfig<?,?> getConfig();
}
