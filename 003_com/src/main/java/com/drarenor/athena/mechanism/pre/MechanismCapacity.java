/*
 * A capacity's code, an untyped version, and its check and source parts.
 */
package com.drarenor.athena.mechanism.pre;

import lombok.Data;

@Data
public class MechanismCapacity {

    private Object mechanismVersion;

    private MechanismPart check;

    private String code;

    private MechanismPart source;
}
