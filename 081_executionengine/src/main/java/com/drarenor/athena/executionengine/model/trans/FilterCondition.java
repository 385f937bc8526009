/*
 * Groups FilterSubCondition entries under a relation string; the list reference passes through
 * unchanged, so callers share it and may find it null.
 */
package com.drarenor.athena.executionengine.model.trans;

import java.util.List;

public class FilterCondition {

    private String relation;

    private List<FilterSubCondition> filterSubConditionList;

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public List<FilterSubCondition> getFilterSubConditionList() {
        return filterSubConditionList;
    }

    public void setFilterSubConditionList(List<FilterSubCondition> filterSubConditionList) {
        this.filterSubConditionList = filterSubConditionList;
    }
}
