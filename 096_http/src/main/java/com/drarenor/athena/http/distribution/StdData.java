/*
 * Generic envelope that pairs an Execution block with a Parameter whose payload type is T.
 */
package com.drarenor.athena.http.distribution;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode
@ToString
public class StdData<T> {
    private Execution execution;
    /**
     * T is passed through to Parameter, so each envelope fixes one payload type.
     */
    private Parameter<T> parameter;
}
