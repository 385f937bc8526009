/*
 * Pairs a target column with a list of DynamicConditionConfigDO condition nodes.
 */
package com.drarenor.athena.domain.monitorRule.tenant;

import java.util.List;
import lombok.Data;

@Data
public class IntoDynamicConditionDO {

    private List<DynamicConditionConfigDO> items;

    private String targetColumn;
}
