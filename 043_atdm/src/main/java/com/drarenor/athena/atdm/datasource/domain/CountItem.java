/*
 * Groups count entries under one statistics type, kept in showType, with the per-item data held
 * alongside it.
 */
package com.drarenor.athena.atdm.datasource.domain;

import java.util.List;

public class CountItem {

    /**
     * 统计类型 todo    :待办数 backlog:待办事项数 tracking:追踪数 backlogAndTracking:待办事项+追踪数总数
     */
    private String showType;
    /**
     * Stays null until setData is called, and getData returns the stored list itself.
     */
    private List<CountItemData> data;

    public String getShowType() {
        return showType;
    }

    public void setShowType(String showType) {
        this.showType = showType;
    }

    public List<CountItemData> getData() {
        return data;
    }

    public void setData(List<CountItemData> data) {
        this.data = data;
    }

}
