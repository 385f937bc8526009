/*
 * Holds raw JSON rule objects alongside a query-by-action object; Lombok generates the accessors.
 */
package com.drarenor.athena.athena_deployer_service.domain.dsl;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import lombok.Data;

@Data
public class TagRuleDefinition {
    private List<JSONObject> rules;
    private QueryDataByActionVO queryDataByActionVO;
}
