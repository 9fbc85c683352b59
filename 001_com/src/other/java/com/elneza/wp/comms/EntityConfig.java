/*
 * Gives each config an identity string "type:distinguisher" built from two abstract methods.
 * compareTo and equals derive from this string, and hashCode from its hash, so the three agree.
 * Subclasses supply clone with the concrete return type C.
 */
package com.elneza.wp.comms;

public abstract class EntityConfig<E extends Entity, C extends EntityConfig<?, ?>> implements Comparable<EntityConfig<?, ?>>, Cloneable {

    public abstract String getType();

    public abstract String getDistinguisher();

    @Override
    public String toString() {
        return getType() + "(" + getDistinguisher() + ")";
    }

    @Override
    @SuppressWarnings("CloneDoesntCallSuperClone")
    public abstract C clone();

    @Override
    public int hashCode() {
        return (getType() + ":" + getDistinguisher()).hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof EntityConfig) {
            if (compareTo((EntityConfig<?, ?>) o) == 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int compareTo(EntityConfig<?, ?> other) {
        String me = getType() + ":" + getDistinguisher();
        String he = other.getType() + ":" + other.getDistinguisher();
        // Ordering is plain string order on the joined form; "ups:COM3" sorts before "ups:COM4".
        return me.compareTo(he);
    }

}
