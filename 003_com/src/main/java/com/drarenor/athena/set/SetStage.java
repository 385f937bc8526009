package com.drarenor.athena.set;

import lombok.Data;

/**
 * One stage of a set (understand, perceive, act, save, system) with its part.
 */
@Data
public class SetStage<T> {

    /**
     * code names the stage. The type of part is fixed by the Sets field declaring it.
     */
    private String code;

    private T part;
}
