/*
 * One condition group: a relation string plus the list of sub-conditions it joins; both are plain
 * values with accessors and no checks.
 */
package com.drarenor.athena.executionengine.trans.pojo.element;

import java.util.List;

public class FilterCondition {

    private String relation;//关系(且、或)

    private List<FilterSubCondition> filterSubConditionList; //子层条件集合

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
