/*
 * Names a static parameter by target, name and type, with a fixed string value.
 */
package com.drarenor.athena.agiledataquery.domain.monitorRule.tenant;

import lombok.Data;

@Data
public class StaticParamsDO {

    private String param_value;

    private String param_target;

    private String param_name;

    private String param_type;
}
