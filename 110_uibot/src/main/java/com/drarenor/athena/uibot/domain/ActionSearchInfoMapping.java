/*
 * Holds one runtime search condition of an action: field, type, options, value and operator, plus
 * order, bracket, logic and preLogic values.
 */
package com.drarenor.athena.uibot.domain;

import lombok.Data;

import java.util.List;
import java.util.Map;

/**
 * 行为运行时维度字段落库
 */
@Data
public class ActionSearchInfoMapping {

    private String searchName;
    private String searchField;
    private String dataType;
    private List<Map<String, Object>> options;
    private Object searchValue;
    private String paramType;
    private String searchOperator;
    private Integer order;
    private String bracket;
    private String logic;
    private String preLogic;

}
