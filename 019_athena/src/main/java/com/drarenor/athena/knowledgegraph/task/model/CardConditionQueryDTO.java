/*
 * Carries a page code and a configuration type as a plain mutable bean; the hand-written getters
 * and setters store values as given with no checks, so either field may be null.
 */
package com.drarenor.athena.knowledgegraph.task.model;

import com.drarenor.athena.knowledgegraph.enums.WSConfigType;

public class CardConditionQueryDTO {
    private String pageCode;
    private WSConfigType configType;

    public String getPageCode() {
        return pageCode;
    }

    public void setPageCode(String pageCode) {
        this.pageCode = pageCode;
    }

    public WSConfigType getConfigType() {
        return configType;
    }

    public void setConfigType(WSConfigType configType) {
        this.configType = configType;
    }
}
