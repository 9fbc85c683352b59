package com.elneza.wp.comms;

/**
 * A config's identity is the string type + ":" + distinguisher. equals, hashCode and compareTo all
 * derive from it, so they stay consistent.
 */
public abstract class EntityConfig<E extends Entity,C extends EntityConfig<?,?>>
						implements Comparable<EntityConfig<?,?>>, Cloneable {
	/**
	 * Each entity type must be marked as defined here since most entity instances
	 * will be accessed as instances of basic Entity interface and so type name
	 * concept must be attached to each entity directly.
	 * 
	 * @return unique name of entity's type
	 */
	public abstract String getType();
	
	/**
	 * Since entity life-cycle may match whole process life-cycle there can be more
	 * than one entity with same type in a process. These entities differ from each
	 * other by distinguisher name which is arbitrary but must be unique within entity's
	 * type name.
	 * Entity may consist of many other entities each of which can have its own
	 * id and so distinguisher name must be "path" to the inner entity.
	 * 
	 * @return unique identifier within it's type
	 */
	public abstract String getDistinguisher();
	
	@Override
	public String toString() {
		return this.getType()+"("+this.getDistinguisher()+")";
	}
	
	/**
	 * Subclasses must return a copy; EntityBase relies on this to keep its config private.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public abstract C clone();

	@Override
	public int hashCode() {
		return (this.getType() + ":" + this.getDistinguisher()).hashCode();
	}

	@Override
	public boolean equals(Object o) {
		return (o instanceof EntityConfig) && (this.compareTo((EntityConfig<?,?>)o) == 0);
	}

	@Override
	public int compareTo(EntityConfig<?,?> other) {
		String me = this.getType() + ":" + this.getDistinguisher();
		String he = other.getType() + ":" + other.getDistinguisher();
		return me.compareTo(he);
	}
}
