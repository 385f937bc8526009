/*
 * Holds a page code and a WSConfigType as a query condition, with plain getters and setters that
 * do no validation, so either field may stay null.
 */
package com.drarenor.athena.agiledataquery.model;

import com.drarenor.athena.agiledataquery.enums.WSConfigType;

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
