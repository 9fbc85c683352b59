/*
 * Base for entities keyed by a config of type F: toString and hashCode come straight from the
 * stored config, compareTo compares the two entities' getConfig results, and equals holds exactly
 * when compareTo gives zero against any Entity.
 */
package com.elneza.wp.comms;

public abstract class EntityBase<F extends EntityConfig<?,F>> implements Entity {
	// Entity's configuration
	protected final F config;
	
	public EntityBase(F config) {
		this.config = config.clone();
	}

	@SuppressWarnings("unchecked")
	@Override
	public final F getConfig() {
		return this.config.clone();
	}
	
	@Override
	public final String toString() {
		return this.config.toString();
	}
	
	@Override
	public final boolean equals(Object o) {
		return (o instanceof Entity) && (this.compareTo((Entity)o) == 0);
	}
	
	@Override
	public int hashCode() {
		return this.config.hashCode();
	}
	
	@Override
	public int compareTo(Entity other) {
		return this.getConfig().compareTo(other.getConfig());
	}
}
