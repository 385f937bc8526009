/*
 * A select component whose optionSchema defaults to a fixed plan-suggest key unless it is set,
 * plus a free-form extendedInfo map.
 */
package com.drarenor.athena.athena_deployer_service.domain.dsl.component;

import java.util.Map;

import lombok.Data;

@Data
public class PlanSelectComponent extends SelectComponent {

    // 联想场景的调用api
    private String optionSchema = "KM_PLAN_SELECT_SUGGEST_OPTIONS";

    private Map<String, Object> extendedInfo;


}
