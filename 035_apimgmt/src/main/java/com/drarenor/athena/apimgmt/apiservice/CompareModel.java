/*
 * A search bound that wraps a raw string with no DataNameModel; both its equal and compare values
 * are that string.
 */
package com.drarenor.athena.apimgmt.apiservice;

class CompareModel extends AbstractSearchModel{
    String compareValue;

    public CompareModel(String compareValue) {
        super(null);
        this.compareValue = compareValue;
    }

    @Override
    String getEqualValue() {
        return this.compareValue;
    }

    @Override
    String getCompareValue() {
        return this.compareValue;
    }
}
