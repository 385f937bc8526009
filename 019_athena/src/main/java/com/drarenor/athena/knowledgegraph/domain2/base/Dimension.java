package com.drarenor.athena.knowledgegraph.domain2.base;

import lombok.Data;

@Data
public class Dimension {

    private Object product;

    private String unit;

    private Object tenant;
}
