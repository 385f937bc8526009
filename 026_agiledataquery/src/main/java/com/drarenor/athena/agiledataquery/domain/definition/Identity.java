/*
 * Holds one performer entry of a user task's identity list, with its type, value, name, variable,
 * company and free-form config map; Lombok @Data generates the accessors.
 */
package com.drarenor.athena.agiledataquery.domain.definition;

import com.drarenor.athena.agiledataquery.domain.common.BaseObject;
import lombok.Data;

import java.util.Map;

@Data
public class Identity extends BaseObject {
    /**
     * Lombok carries this deprecation onto the generated accessors, so callers get a compiler
     * warning.
     */
    @Deprecated
    private Boolean isBusiness;
    /** performer type */
    private String performerType;
    /** performer value */
    private Object performerValue;
    /** performer name */
    private String performerName;
    /** performer variable */
    private String performerVariable;
    /** company id */
    private String companyId;
    /**
     * conditions
     */
    private Map<String,Object> config;
}
