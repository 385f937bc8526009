package com.drarenor.athena.knowledgegraph.domain;

import com.drarenor.athena.domain.component.bo.StructuredComponentBO;
import java.util.List;
import lombok.Data;

@Data
public class ComponentStructuredList {

    private String paradigm;

    private String mechanismCode;

    private String tenantId;

    private Integer sourceLevel;

    private List<StructuredComponentBO> components;
}
