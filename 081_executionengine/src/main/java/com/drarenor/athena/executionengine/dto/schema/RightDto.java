/*
 * Holds a value string in one of two shapes, chosen by the constructor: with a filter type string,
 * or with a function name and an int having type.
 */
package com.drarenor.athena.executionengine.dto.schema;

public class RightDto {
    private String rightValue;
    private String function;
    /**
     * Defaults to 0 when the two-argument constructor is used, so a 0 here cannot be told apart
     * from an unset value.
     */
    private int havingRightType;

    private String filterRightType;

    public RightDto(String rightValue, String filterRightType) {
        this.rightValue = rightValue;
        this.filterRightType = filterRightType;
    }

    /**
     * Leaves filterRightType null, just as the two-argument form leaves function null.
     */
    public RightDto(String rightValue, String function, int havingRightType) {
        this.rightValue = rightValue;
        this.function = function;
        this.havingRightType = havingRightType;
    }

    public String getRightValue() {
        return rightValue;
    }

    public void setRightValue(String rightValue) {
        this.rightValue = rightValue;
    }

    public String getFunction() {
        return function;
    }

    public void setFunction(String function) {
        this.function = function;
    }

    public int getHavingRightType() {
        return havingRightType;
    }

    public void setHavingRightType(int havingRightType) {
        this.havingRightType = havingRightType;
    }

    public String getFilterRightType() {
        return filterRightType;
    }

    public void setFilterRightType(String filterRightType) {
        this.filterRightType = filterRightType;
    }
}
