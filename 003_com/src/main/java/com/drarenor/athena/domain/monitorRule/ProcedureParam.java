/*
 * One procedure parameter entry, with name, type and value all held as strings.
 */
package com.drarenor.athena.domain.monitorRule;

import lombok.Data;

@Data
public class ProcedureParam {
    private String param_name;
    private String param_type;
    private String param_value;
}
