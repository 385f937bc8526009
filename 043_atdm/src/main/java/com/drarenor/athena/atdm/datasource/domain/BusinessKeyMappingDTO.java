/*
 * Serializable node naming a data item, its type and its business-key name, with Lombok-generated
 * accessors.
 */
package com.drarenor.athena.atdm.datasource.domain;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

@Data
public class BusinessKeyMappingDTO implements Serializable {
    private String dataName;
    private String dataType;
    private String bkName;
    /**
     * Nested child mappings of this same type, so mappings can form a tree.
     */
    private List<BusinessKeyMappingDTO> field;
}
