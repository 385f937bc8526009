package com.drarenor.athena.knowledgegraph.domain.mechanism;

import lombok.Data;

@Data
public class Mechanism {

    private String code;

    private Object composite;

    private Object paradigmCode;

    private String name;
}
