package com.drarenor.athena.knowledgegraph.domain;

import lombok.Data;

@Data
public class VariableDefinition {

    private String name;

    private Object defaultValue;
}
