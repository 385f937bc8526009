/*
 * A search entry for Simplified Chinese descriptions. Substring checks use the description; the
 * compare value appends the data name, so names sharing one description still differ.
 */
package com.drarenor.athena.apimgmt.apiservice;

class DescCNSearchModel extends AbstractSearchModel{
    public DescCNSearchModel(DataNameModel dataNameModel) {
        super(dataNameModel);
    }

    @Override
    String getEqualValue() {
        return this.getDescCN();
    }

    @Override
    String getCompareValue() {
        return this.getDescCN() + this.getDataName();
    }

}
