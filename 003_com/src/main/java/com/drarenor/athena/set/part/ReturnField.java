/*
 * Describes one field returned by a data source and maps its valueType into two type vocabularies:
 * uppercase names for data descriptions and lowercase names for data fields. Both mappings use the
 * same groups and fall back to string when valueType is null or unrecognised.
 */
package com.drarenor.athena.set.part;

import lombok.Data;

@Data
public class ReturnField {
    private String datasourceField;
    private String displayName;
    private boolean editable;
    private boolean hide;
    private String valueType;
    private String type;

    /**
     * Example: "percent" gives DOUBLE, while "date" falls to default and stays STRING; matching is
     * case-sensitive, so "Number" also gives STRING.
     */
    public String getDataDescriptionFieldType() {
        String dataType = "STRING";
        // Returns early because a switch on a null String throws NullPointerException.
        if (valueType == null) {
            return dataType;
        }
        switch (valueType) {
            case "string":
            case "text":
                dataType = "STRING";
                break;
            case "number":
            case "numeric":
            case "percent":
                dataType = "DOUBLE";
                break;
            case "boolean":
                dataType = "BOOLEAN";
                break;
            default:
                break;
        }
        return dataType;
    }
    /**
     * Lowercase twin of the method above; both case lists must be changed together, or the two
     * vocabularies will disagree for a value type.
     */
    public String getDataFieldDataType() {
        String dataType = "string";
        if (valueType == null) {
            return dataType;
        }
        switch (valueType) {
            case "string":
            case "text":
                dataType = "string";
                break;
            case "number":
            case "numeric":
            case "percent":
                dataType = "number";
                break;
            case "boolean":
                dataType = "boolean";
                break;
            default:
                break;
        }
        return dataType;
    }
}
