/*
 * A search entry keyed by name alone: both the equal and compare values are the inherited
 * getDataName.
 */
package com.drarenor.athena.apimgmt.apiservice;

class DataNameSearchModel extends AbstractSearchModel{
    public DataNameSearchModel(DataNameModel dataNameModel) {
        super(dataNameModel);
    }

    @Override
    String getEqualValue() {
        return this.getDataName();
    }

    @Override
    String getCompareValue() {
        return this.getDataName();
    }
}
