/*
 * Base for entities whose identity is their config. The config passes through clone() when the
 * entity is built and again on every getConfig call. toString, equals, hashCode and compareTo all
 * defer to the config's type and distinguisher.
 */
package com.elneza.wp.comms;

public abstract class EntityBase<F extends EntityConfig<?, F>> implements Entity {

    protected final F config;

    public EntityBase(F config) {
        this.config = config.clone();
    }

    @Override
    public final F getConfig() {
        return config.clone();
    }

    @Override
    public final String toString() {
        return config.toString();
    }

    @Override
    public final boolean equals(Object o) {
        // Any Entity whose config compares equal counts as equal, even one of another class.
        if (o instanceof Entity) {
            // in case of equal compareTo: entity equals
            if (compareTo((Entity) o) == 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        return config.hashCode();
    }

    @Override
    public int compareTo(Entity other) {
        return getConfig().compareTo(other.getConfig());
    }

}
