/*
 * Recursive field descriptor: fields holds child descriptors, giving a tree of any depth;
 * displayType and required are untyped.
 */
package com.drarenor.athena.domain.definition;

import java.util.List;
import lombok.Data;

@Data
public class FieldDescription {

    private String key;

    private String name;

    private List<FieldDescription> fields;

    private Object displayType;

    private String dataType;

    private String componentType;

    private Object required;

    private String extendData;
}
