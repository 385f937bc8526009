/*
 * Describes one field by name, data type, description and version; fullPath is untyped.
 */
package com.drarenor.athena.agiledataquery.domain.definition.actions;

import lombok.Data;

@Data
public class DataField {

    private String description;

    private String name;

    private String dataType;

    private String version;

    private Object fullPath;
}
