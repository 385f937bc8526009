/*
 * Implements Cloneable so that the public clone, which defers to Object.clone, returns a copy
 * instead of throwing CloneNotSupportedException.
 */
package com.drarenor.athena.kg.activity;

import lombok.Data;

@Data
public class ExpectedDurationDTO implements Cloneable {

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
