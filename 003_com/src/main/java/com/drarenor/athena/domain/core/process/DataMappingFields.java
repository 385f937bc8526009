/*
 * Lombok data bean for one key-to-value mapping entry, with the value's code, type, path and
 * suffix.
 */
package com.drarenor.athena.domain.core.process;

import lombok.Data;

@Data
public class DataMappingFields {

    private String keyName;

    private String keyCode;

    private String valueName;

    private String valueCode;

    private String valueType;

    private String valuePath;

    private String valueSuffix;
}
