/*
 * One performer entry: type and value strings plus an untyped name.
 */
package com.drarenor.athena.domain.definition;

import lombok.Data;

@Data
public class Identity {

    private String performerValue;

    private String performerType;

    private Object performerName;
}
