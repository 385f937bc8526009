/*
 * Data holder for a parameter's name, type, value and typeConverter.
 */
package com.drarenor.athena.atdm.datasource.domain;

import lombok.Data;

@Data
public class ActionParameterMapping {

    private String name;

    private String type;

    private String value;

    private String typeConverter;
}
