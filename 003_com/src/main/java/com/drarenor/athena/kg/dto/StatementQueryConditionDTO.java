package com.drarenor.athena.kg.dto;

import com.drarenor.athena.dto.BaseCondition;
import lombok.Data;

@Data
public class StatementQueryConditionDTO {

    private String statementCode;

    private String tenantId;

    private BaseCondition condition;
}
