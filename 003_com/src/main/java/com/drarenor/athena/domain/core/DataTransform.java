/*
 * A @Data bean naming a source data description code, its unique key list and a relation key.
 */
package com.drarenor.athena.domain.core;

import lombok.Data;

import java.util.List;

@Data
public class DataTransform {
    private String sourceDataDescriptionCode;
    private List<String> sourceUniKeys;
    private String currentTaskRelationKey;
}
