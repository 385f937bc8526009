/*
 * Lombok-generated accessors hold one procedure parameter's name, type and value as strings.
 */
package com.drarenor.athena.agiledataquery.domain.monitorRule;

import lombok.Data;

@Data
public class ProcedureParam {
    private String param_name;
    private String param_type;
    private String param_value;


}
