package com.drarenor.athena.kg.action;

import lombok.Data;

@Data
public class Abstraction {

    private String key;

    private Object dimension;
}
