/*
 * Maps a phase count of one to three to a constant. fromId returns INVALID, whose id is 0, for any
 * other number, such as 4 or a negative value.
 */
package com.elneza.wp.common.core.constant.ups;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum PhaseNumber {

    SINGLE_PHASE(1),
    TWO_PHASE(2),
    THREE_PHASE(3),
    INVALID(0);

    private final int id;

    public static PhaseNumber fromId(int id){
        for (PhaseNumber value : PhaseNumber.values()) {
            if(value.getId() == id)
                return value;
        }

        return INVALID;
    }

}
