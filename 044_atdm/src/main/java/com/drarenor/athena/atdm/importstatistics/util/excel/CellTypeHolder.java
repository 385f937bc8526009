/*
 * Holds one column's description: a header key, a column index, a POI cell type and a metadata
 * type, each set through plain setters. Equality and hashing take in all four fields and treat two
 * nulls as equal, so instances can serve as set members or map keys as long as they are not
 * changed while stored.
 */
package com.drarenor.athena.atdm.importstatistics.util.excel;

import com.drarenor.athena.atdm.importstatistics.entity.valueobject.MetaDataType;

import org.apache.poi.ss.usermodel.CellType;

public class CellTypeHolder {

    private String headerKey;
    /**
     * A primitive that defaults to 0 when never set, so an unset holder and one set to column zero
     * cannot be told apart.
     */
    private int index;
    private CellType cellType;
    private MetaDataType metaDataType;

    public CellTypeHolder() {
    }

    public String getHeaderKey() {
        return this.headerKey;
    }

    public int getIndex() {
        return this.index;
    }

    public CellType getCellType() {
        return this.cellType;
    }

    public MetaDataType getMetaDataType() {
        return this.metaDataType;
    }

    public void setHeaderKey(final String headerKey) {
        this.headerKey = headerKey;
    }

    public void setIndex(final int index) {
        this.index = index;
    }

    public void setCellType(final CellType cellType) {
        this.cellType = cellType;
    }

    public void setMetaDataType(final MetaDataType metaDataType) {
        this.metaDataType = metaDataType;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof CellTypeHolder)) {
            return false;
        }
        final CellTypeHolder other = (CellTypeHolder) o;
        // Asking the other object's canEqual keeps equals symmetric if a subclass narrows canEqual
        // to its own type.
        if (!other.canEqual(this)) {
            return false;
        }
        final Object this$headerKey = this.getHeaderKey();
        final Object other$headerKey = other.getHeaderKey();
        if (this$headerKey == null ? other$headerKey != null : !this$headerKey.equals(other$headerKey)) {
            return false;
        }
        if (this.getIndex() != other.getIndex()) {
            return false;
        }
        final Object this$cellType = this.getCellType();
        final Object other$cellType = other.getCellType();
        if (this$cellType == null ? other$cellType != null : !this$cellType.equals(other$cellType)) {
            return false;
        }
        final Object this$metaDataType = this.getMetaDataType();
        final Object other$metaDataType = other.getMetaDataType();
        if (this$metaDataType == null ? other$metaDataType != null : !this$metaDataType.equals(other$metaDataType)) {
            return false;
        }
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof CellTypeHolder;
    }

    /**
     * Folds the fields with multiplier 59 and uses 43 for a null. With every reference null and
     * index 0 the steps give 1*59+43=102, 102*59+0=6018, 6018*59+43=355105, then
     * 355105*59+43=20951238.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $headerKey = this.getHeaderKey();
        result = result * PRIME + ($headerKey == null ? 43 : $headerKey.hashCode());
        result = result * PRIME + this.getIndex();
        final Object $cellType = this.getCellType();
        result = result * PRIME + ($cellType == null ? 43 : $cellType.hashCode());
        final Object $metaDataType = this.getMetaDataType();
        result = result * PRIME + ($metaDataType == null ? 43 : $metaDataType.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Prints each field through its getter, so null fields show as the text null.
        return "CellTypeHolder(headerKey=" + this.getHeaderKey() + ", index=" + this.getIndex() + ", cellType=" + this.getCellType() + ", metaDataType=" + this.getMetaDataType() + ")";
    }
}
