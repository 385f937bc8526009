/*
 * Pairs an expression with charge person, notify party and executor definitions; @Data already
 * covers @Getter and @Setter.
 */
package com.drarenor.athena.domain.core;

import com.drarenor.athena.domain.definition.UserDefinition;
import lombok.Data;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@Data
public class ConditionalAssignment {
    private String expression;
    private UserDefinition chargePerson;
    private UserDefinition notifyParty;
    private UserDefinition executor;
}
