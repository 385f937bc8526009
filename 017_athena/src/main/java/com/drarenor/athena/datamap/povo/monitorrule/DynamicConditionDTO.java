/*
 * Base condition DTO that holds only the condition type. parseFromDO hands a config node to the
 * group or the single-condition subclass parser and passes the constant map along unchanged.
 */
package com.drarenor.athena.datamap.povo.monitorrule;

import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.athena.kg.monitorRule.DynamicConditionTypeEnum;

import java.util.Map;

import lombok.Data;

@Data
public class DynamicConditionDTO {

    private DynamicConditionTypeEnum type;

    /** a group config (AND_GROUP / OR_GROUP) becomes a group DTO, any other a single condition */
    public static DynamicConditionDTO parseFromDO(DynamicConditionConfigDO configDO, Map constantMap) throws DWBusinessException {
        // Any other type, null included, falls through to the single-condition parser.
        if (configDO.getType() == DynamicConditionTypeEnum.AND_GROUP || configDO.getType() == DynamicConditionTypeEnum.OR_GROUP) {
            return DynamicGroupConditionDTO.parseFromDO(configDO, constantMap);
        }
        return DynamicSingleConditionDTO.parseFromDO(configDO, constantMap);
    }
}
