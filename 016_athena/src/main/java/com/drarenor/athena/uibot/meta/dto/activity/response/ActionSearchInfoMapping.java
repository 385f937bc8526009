/*
 * Holds one search condition for an action: the table and field paths, data type, options, value,
 * operator, and the order, bracket, logic and preLogic values. Lombok supplies getters, setters
 * and a no-argument constructor, and the explicit constructor carries @Builder so the builder
 * covers all thirteen fields.
 */
package com.drarenor.athena.uibot.meta.dto.activity.response;

import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import java.util.List;
import java.util.Map;

@Getter
@Setter
@NoArgsConstructor
public class ActionSearchInfoMapping {
    private String searchName;
    private String searchTablePath;
    private String searchFieldPath;
    private String searchField;
    private String dataType;
    private List<Map<String, Object>> options;
    /**
     * searchValue is typed Object, and nothing here checks it against dataType.
     */
    private Object searchValue;
    private String paramType;
    private String searchOperator;
    /**
     * order is a boxed Integer, so it stays null when not given.
     */
    private Integer order;
    private String bracket;
    private String logic;
    private String preLogic;

    @Builder
    public ActionSearchInfoMapping(String searchName, String searchTablePath, String searchFieldPath, String searchField, String dataType, List<Map<String, Object>> options, Object searchValue, String paramType, String searchOperator, Integer order, String bracket, String logic, String preLogic) {
        this.searchName = searchName;
        this.searchTablePath = searchTablePath;
        this.searchFieldPath = searchFieldPath;
        this.searchField = searchField;
        this.dataType = dataType;
        // The list reference is kept without copying, so later changes to the caller's list show
        // through this object.
        this.options = options;
        this.searchValue = searchValue;
        this.paramType = paramType;
        this.searchOperator = searchOperator;
        this.order = order;
        this.bracket = bracket;
        this.logic = logic;
        this.preLogic = preLogic;
    }
}
