/*
 * An Execution subtype, inheriting all its fields, that adds a type, a milestone flag, a pattern
 * and dynamic executor definitions.
 */
package com.drarenor.athena.domain.core;

import com.drarenor.athena.domain.definition.UserDefinition;
import lombok.Getter;
import lombok.Setter;

import java.util.List;

@Getter
@Setter
public class Activity extends Execution {
    private String type;
    private Boolean milestone;
    private String pattern;
    private List<UserDefinition> dynamicExecutors;
}
