/*
 * Describes a field by name, a dataType string and a boxed required flag that may be null.
 */
package com.drarenor.athena.agiledataquery.model.metaData;

import lombok.Data;

@Data
public class FieldDTO {

    private String dataType;

    private String name;

    private Boolean required;
}
