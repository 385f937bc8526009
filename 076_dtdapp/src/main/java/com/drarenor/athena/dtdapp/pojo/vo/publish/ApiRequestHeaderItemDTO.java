/*
 * One header entry, pairing a key with its description.
 */
package com.drarenor.athena.dtdapp.pojo.vo.publish;

public class ApiRequestHeaderItemDTO {
    private String key;
    /**
     * Typed as MultiLanguageDTO rather than a plain string, the same way descriptions are typed
     * elsewhere in this package.
     */
    private MultiLanguageDTO description;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public MultiLanguageDTO getDescription() {
        return description;
    }

    public void setDescription(MultiLanguageDTO description) {
        this.description = description;
    }
}
