/*
 * Metadata tag result extended with a table schema and a free-form map of extended attributes;
 * toString also prints the inherited fields because of callSuper.
 */
package com.drarenor.athena.uibot.support.audc.domain;

import com.drarenor.athena.uibot.support.thememap.domain.MetadataTagResult;
import lombok.ToString;

import java.util.Map;

@ToString(callSuper = true)
public class UserDefinedCenterMetadataResult extends MetadataTagResult {


    private String tableSchema;
    private Map<String,Object> extendedAttributes;


    public String getTableSchema() {
        return this.tableSchema;
    }

    public Map<String, Object> getExtendedAttributes() {
        return this.extendedAttributes;
    }

    public void setTableSchema(final String tableSchema) {
        this.tableSchema = tableSchema;
    }

    /**
     * Stores the caller's map reference as given, so later changes to that map show through; null
     * is accepted.
     */
    public void setExtendedAttributes(final Map<String, Object> extendedAttributes) {
        this.extendedAttributes = extendedAttributes;
    }

}
