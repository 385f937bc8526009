/*
 * Holds one data name and its Traditional Chinese, Simplified Chinese and English descriptions,
 * set only in the constructor. Equality and hash use only the data name, so List.contains in
 * DataNameSearchService skips a second entry with the same name.
 */
package com.drarenor.athena.apimgmt.apiservice;

import java.util.Objects;

class DataNameModel {
    private String dataName;
    private String descTW;
    private String descCN;

    private String descEn;

    public DataNameModel(String dataName, String descTW, String descCN, String descEn){
        this.dataName = dataName;
        this.descTW = descTW;
        this.descCN = descCN;
        this.descEn = descEn;
    }

    public String getDataName() {
        return dataName;
    }

    public String getDescTW() {
        return descTW;
    }

    public String getDescCN() {
        return descCN;
    }

    public String getDescEn() {
        return descEn;
    }

    @Override
    public boolean equals(Object obj) {
        if (null == obj) {return false;}
        if (obj.getClass() != this.getClass()) {return false;}
        if (obj == this) {return true;}
        DataNameModel model = (DataNameModel) obj;
        return this.getDataName().equals(model.getDataName());
    }

    @Override
    public int hashCode() {
        return Objects.hash(dataName);
    }
}
