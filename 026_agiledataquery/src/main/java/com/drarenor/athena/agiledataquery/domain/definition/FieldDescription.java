/*
 * Describes a field by key, name, data, display and component types. The fields list nests child
 * descriptions of the same type, forming a tree.
 */
package com.drarenor.athena.agiledataquery.domain.definition;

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
}
