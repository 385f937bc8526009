/*
 * Base for search models that wrap a DataNameModel and expose its name and descriptions;
 * subclasses choose one string that decides equals and hashCode and another that decides sort
 * order.
 */
package com.drarenor.athena.apimgmt.apiservice;

import java.util.Objects;

abstract class AbstractSearchModel implements Comparable<AbstractSearchModel> {

    private DataNameModel dataNameModel;

    public AbstractSearchModel(DataNameModel dataNameModel) {
        this.dataNameModel = dataNameModel;
    }

    public DataNameModel getDataNameModel() {
        return dataNameModel;
    }

    public String getDataName() {
        return dataNameModel.getDataName();
    }

    public String getDescTW() {
        return dataNameModel.getDescTW();
    }

    public String getDescCN() {
        return dataNameModel.getDescCN();
    }

    public String getDescEn() {
        return dataNameModel.getDescEn();
    }

    @Override
    public boolean equals(Object obj) {
        if (null == obj) {
            return false;
        }
        // Requiring the exact same runtime class keeps two different subclasses with equal values
        // from counting as equal.
        if (obj.getClass() != this.getClass()) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        AbstractSearchModel model = (AbstractSearchModel) obj;
        // getEqualValue must not return null here, or equals throws.
        return this.getEqualValue().equals(model.getEqualValue());
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.getEqualValue());
    }

    @Override
    public int compareTo(AbstractSearchModel arg0) {
        // Ordering uses getCompareValue, which may differ from getEqualValue, so a sorted
        // collection and a hash collection can treat the same two objects differently.
        return this.getCompareValue().compareTo(arg0.getCompareValue());
    }

    /**
     * 決定equals與hashCode的欄位
     */
    abstract String getEqualValue();

    /**
     * 決定排序compareTo的欄位
     */
    abstract String getCompareValue();
}
