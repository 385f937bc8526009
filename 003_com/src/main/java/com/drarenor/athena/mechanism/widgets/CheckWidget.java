/*
 * Carries a check's expression and the variables it refers to; the left, right, deviation and
 * config fields are marked deprecated but still get Lombok's generated accessors and still count
 * in equals, hashCode and toString.
 */
package com.drarenor.athena.mechanism.widgets;

import com.drarenor.athena.mechanism.common.MechanismVariable;
import lombok.Data;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Data
public class CheckWidget extends Widget {

    private String expression;

    private List<MechanismVariable> variables;

    /**
     * Starts as an empty map rather than null, though a setter call can still replace it with
     * null.
     */
    @Deprecated
    private Map<String, Object> config = new HashMap<>();
    @Deprecated
    private MechanismVariable left;
    @Deprecated
    private MechanismVariable right;
    @Deprecated
    private Integer deviation;
    @Deprecated
    private String deviationType;
}
