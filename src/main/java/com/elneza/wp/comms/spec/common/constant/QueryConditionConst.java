/*
 * Shared condition strings, each a comma-separated triple of three fields. The "2|3" values use
 * "|", which elsewhere in this package separates alternative conditions.
 */
package com.elneza.wp.comms.spec.common.constant;

public interface QueryConditionConst {

    /**
     * 双输入源
     */
    String HAS_TWO_INPUT_SOURCE = "config,inputSourceNumber,2";

    /**
     * 输出 两相及以上
     */
    String HAS_OUTPUT_PHASE2 = "config,outputPhaseNumber,2|3";

    /**
     * 输出 三相
     */
    String HAS_OUTPUT_PHASE3 = "config,outputPhaseNumber,3";

    /**
     * 输入 两相及以上
     */
    String HAS_INTPUT_PHASE2 = "config,inputPhaseNumber,2|3";

    /**
     * 输入 三相
     */
    String HAS_INTPUT_PHASE3 = "config,inputPhaseNumber,3";

}
