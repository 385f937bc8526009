/*
 * Pairs a name string with a title held as an untyped Object.
 */
package com.drarenor.athena.agiledataquery.model.sence;

import lombok.Data;

@Data
public class DimensionDTO {

    private String name;

    private Object title;
}
