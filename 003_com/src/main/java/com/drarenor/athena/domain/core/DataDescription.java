/*
 * A TenantObject subclass describing a data structure, its unique keys, primary key and key
 * transforms.
 */
package com.drarenor.athena.domain.core;

import com.drarenor.athena.domain.common.TenantObject;
import com.drarenor.athena.domain.definition.FieldDescription;
import lombok.Getter;
import lombok.Setter;

import java.util.List;

@Getter
@Setter
public class DataDescription extends TenantObject {
    private FieldDescription dataStruct;
    private List<String> uniKeys;
    private String primaryKey;
    /**
     * Each entry names a source description code, its unique keys and a relation key.
     */
    private List<DataTransform> dataTransformUniKeys;
}
