/*
 * Chainable wrapper around the list of ApiMgmtCondition items that make up one advanced
 * API-management search.
 */
package com.drarenor.athena.athena_deployer_service.domain.apimgmt;

import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * api 管理高级查询条件
 */
@Data
@Accessors(chain = true)
public class AdvanceSearchConditions {

    private List<ApiMgmtCondition> conditionList;
}
