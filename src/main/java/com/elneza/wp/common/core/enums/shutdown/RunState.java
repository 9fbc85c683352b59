package com.elneza.wp.common.core.enums.shutdown;

/**
 * @comment run state
 */
public enum RunState {
    /**
     * No value field; the lowercase constant name itself is the text form.
     */
    running,
    stopped,
    unknown
}
