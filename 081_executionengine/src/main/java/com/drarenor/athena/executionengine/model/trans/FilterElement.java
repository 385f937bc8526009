/*
 * Top of a filter tree: each element holds FilterCondition entries, each of which holds
 * FilterSubCondition entries, plus an isEject string flag and a seq number. seq is a boxed
 * Integer, so it may be null, and unboxing it then throws NullPointerException.
 */
package com.drarenor.athena.executionengine.model.trans;

import java.util.List;

public class FilterElement {

    private String isEject;

    private List<FilterCondition> filterConditionList;

    private Integer seq;

    public String getIsEject() {
        return isEject;
    }

    public void setIsEject(String isEject) {
        this.isEject = isEject;
    }

    public List<FilterCondition> getFilterConditionList() {
        return filterConditionList;
    }

    public void setFilterConditionList(List<FilterCondition> filterConditionList) {
        this.filterConditionList = filterConditionList;
    }

    public Integer getSeq() {
        return seq;
    }

    public void setSeq(Integer seq) {
        this.seq = seq;
    }
}
