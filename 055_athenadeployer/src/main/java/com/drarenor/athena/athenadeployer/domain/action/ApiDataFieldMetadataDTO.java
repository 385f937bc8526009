/*
 * Describes one API data field and nests child fields in the field list, so a whole request or
 * response structure forms a tree. The business key, required and array flags are strings, not
 * booleans.
 */
package com.drarenor.athena.athenadeployer.domain.action;

import com.drarenor.athena.athenadeployer.domain.base.RelationTable;

import java.util.List;
import lombok.Data;

@Data
public class ApiDataFieldMetadataDTO {
    private String data_name;
    private String fullPath;
    private String id;
    private List<RelationTable> relationTable;
    private String data_type;
    private List<ApiDataFieldMetadataDTO> field;
    private List<String> actionLabels;
    private String is_businesskey;
    private String required;
    private String is_array;
    private MultiLanguageEnDTO description;
}
