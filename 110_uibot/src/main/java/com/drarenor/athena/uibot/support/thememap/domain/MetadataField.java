/*
 * Node of a recursive field tree: name, data type, child fields in field, and tags.
 */
package com.drarenor.athena.uibot.support.thememap.domain;

import lombok.Data;
import java.util.List;

@Data
public class MetadataField {
    private String dataName;
    private String dataType;
    private List<MetadataField> field;
    private List<ThemeMapTag> tagList;
}
