package com.drarenor.athena.knowledgegraph.domain.inference;

import lombok.Data;

@Data
public class InferenceParamVO {

    private String relationship;

    private Object source;

    private Object depth;

    private String target;
}
