/*
 * Schema field with name, title and data type, plus nullable Booleans marking input and output
 * use.
 */
package com.drarenor.athena.kg.report.hz.model.pushMetadata;

import lombok.Data;

@Data
public class DataSchemaDTO {

    private Boolean input;

    private String name;

    private Boolean output;

    private String title;

    private String dataType;
}
