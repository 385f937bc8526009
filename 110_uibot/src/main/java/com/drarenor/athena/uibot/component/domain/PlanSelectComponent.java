/*
 * Plan select component: a select with a preset option schema and an extended info map.
 */
package com.drarenor.athena.uibot.component.domain;

import lombok.Data;

import java.util.Map;

/**
 * 计划选择组件
 */
@Data
public class PlanSelectComponent extends SelectComponent {

    private String optionSchema = "KM_PLAN_SELECT_SUGGEST_OPTIONS";

    private Map<String, Object> extendedInfo;

}
