/*
 * Schema entry with a name, a title, boxed input and output flags and an untyped dataType.
 */
package com.drarenor.athena.agiledataquery.model.pushMetadata;

import lombok.Data;

@Data
public class DataSchemaDTO {

    private Boolean input;

    private String name;

    private Boolean output;

    private String title;

    private Object dataType;
}
