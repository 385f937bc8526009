/*
 * A search entry for Traditional Chinese descriptions. Substring checks use the description; the
 * compare value appends the data name, so names sharing one description still differ.
 */
package com.drarenor.athena.apimgmt.apiservice;

class DescTWSearchModel extends AbstractSearchModel{
    public DescTWSearchModel(DataNameModel dataNameModel) {
        super(dataNameModel);
    }

    @Override
    String getEqualValue() {
        return this.getDescTW();
    }

    @Override
    String getCompareValue() {
        return this.getDescTW() + this.getDataName();
    }
}
