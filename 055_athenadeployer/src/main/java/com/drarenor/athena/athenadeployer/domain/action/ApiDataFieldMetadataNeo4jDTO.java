/*
 * Flat field record with name, full path, data type, tenant, namespace and string flags, plus
 * labels and relations. Unlike ApiDataFieldMetadataDTO, it has no nested child fields and no
 * description.
 */
package com.drarenor.athena.athenadeployer.domain.action;

import com.drarenor.athena.athenadeployer.domain.base.RelationTable;
import java.util.List;
import lombok.Data;

@Data
public class ApiDataFieldMetadataNeo4jDTO {
    private String businessKey;
    private String dataType;
    private String tenantId;
    private String required;
    private String is_array;
    private String nameSpace;
    private String id;
    private String name;
    private String fullPath;
    private List<String> actionLabels;
    private List<RelationTable> relationTable;
}
