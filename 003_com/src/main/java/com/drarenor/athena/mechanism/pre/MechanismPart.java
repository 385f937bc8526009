/*
 * Base part with a code and a type; the classes in the parts package subclass it and add their
 * payload fields.
 */
package com.drarenor.athena.mechanism.pre;

import lombok.Data;

@Data
public class MechanismPart {

    private String code;

    private String type;
}
