/*
 * Mutable pair of a hashCode string and a resId string, both null until set.
 */
package com.drarenor.athena.atdm.action.dto;

public class CacheDto {
    private String hashCode;
    private String resId;

    /**
     * Returns the stored string; Object.hashCode is not overridden here.
     */
    public String getHashCode() {
        return hashCode;
    }

    public String getResId() {
        return resId;
    }

    public void setHashCode(String hashCode) {
        this.hashCode = hashCode;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }
}
