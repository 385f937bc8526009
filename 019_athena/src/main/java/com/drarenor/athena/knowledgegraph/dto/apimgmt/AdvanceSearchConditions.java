/*
 * Lombok @Data bean that holds a list of API management search conditions.
 */
package com.drarenor.athena.knowledgegraph.dto.apimgmt;

import lombok.Data;

import java.util.List;

@Data
public class AdvanceSearchConditions {
    List<ApiMgmtCondition> conditionList;
}
