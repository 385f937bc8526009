/*
 * Field with id, type, enum key, visibility and approve-variable flags, and a string-to-string
 * name map.
 */
package com.drarenor.athena.domain.erp;

import java.util.Map;
import lombok.Data;

@Data
public class ErpField {

    private String id;

    private Boolean visible;

    private Map<String,String> name;

    private String enum_key;

    private String type;

    private Boolean asApproveVariable;
}
