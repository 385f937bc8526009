/*
 * Filter definition holding a list of condition groups, the isEject flag kept as a string, and a
 * seq integer. Each has a plain getter and setter, and no defaults are applied, so every field may
 * stay null.
 */
package com.drarenor.athena.executionengine.trans.pojo.element;

import java.util.List;

public class FilterElement {
    /**
     * 是否跳脱
     */
    private String isEject;

    private List<FilterCondition> filterConditionList; //过滤条件集合

    private Integer seq; //排序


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
