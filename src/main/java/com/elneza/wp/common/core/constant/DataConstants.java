package com.elneza.wp.common.core.constant;

/**
 * -1 marks an absent int, so -1 cannot also be a real value.
 */
public interface DataConstants {
    
    /**
     * null of int data
     */
    int NULL = -1 ;
    
}
