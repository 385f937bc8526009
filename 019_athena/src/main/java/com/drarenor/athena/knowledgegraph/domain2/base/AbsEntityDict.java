package com.drarenor.athena.knowledgegraph.domain2.base;

import lombok.Data;

@Data
public class AbsEntityDict {

    private Object abstraction;
}
