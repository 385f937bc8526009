/*
 * Lombok bean holding four string attributes of a parameter plus a nested Rule, with generated
 * accessors.
 */
package com.drarenor.athena.athenadeployer.domain.monitorRule;

import lombok.Data;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@Data
public class DynamicParam {
    /**
     * Lombok keeps the underscores in accessor names, so this field is read through getSource_name
     * and written through setSource_name.
     */
    private String source_name;
    private String param_name;
    private String param_type;
    private String param_target;
    private Rule rule;
}
