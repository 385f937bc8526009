/*
 * Configures one action parameter by name, type and value, plus a formula config that goes with
 * the FUNCTION type.
 */
package com.drarenor.athena.agiledataquery.domain.monitorRule.product;

import lombok.Data;

@Data
public class ActionParamConfigDO {

    private String name;

    private ActionParamTypeEnum type;

    private String value;

    private ActionParamFormulaConfigDO formula;
}
