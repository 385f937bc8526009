/*
 * Statement code and tenant id with a String-keyed condition map of untyped values.
 */
package com.drarenor.athena.kg.dto;

import com.drarenor.athena.dto.BaseCondition;
import java.util.Map;
import lombok.Data;

@Data
public class StatementQueryConditionDTO {

    private String statementCode;

    private String tenantId;

    private Map<String, Object> condition;
}
