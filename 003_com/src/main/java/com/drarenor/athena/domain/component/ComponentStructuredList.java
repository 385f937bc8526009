package com.drarenor.athena.domain.component;

import lombok.Data;

@Data
public class ComponentStructuredList {

    private String mechanismCode;
}
