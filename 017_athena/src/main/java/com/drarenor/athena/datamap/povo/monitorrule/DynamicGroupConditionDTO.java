/*
 * Builds an AND or OR condition group from a config object by turning each child config into a
 * condition DTO and keeping the results in items.
 */
package com.drarenor.athena.datamap.povo.monitorrule;

import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.athena.kg.monitorRule.DynamicConditionTypeEnum;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DynamicGroupConditionDTO extends DynamicConditionDTO {

    private List<DynamicConditionDTO> items;

    public List<DynamicConditionDTO> getItems() {
        return items;
    }

    public void setItems(List<DynamicConditionDTO> items) {
        this.items = items;
    }

    public static DynamicGroupConditionDTO parseFromDO(DynamicConditionConfigDO configDO, Map constantMap) throws DWBusinessException{
        // Any type other than OR_GROUP or AND_GROUP is rejected with DWBusinessException before
        // any parsing, and configDO.getItems() must be non-null for the loop below.
        if(!(configDO.getType() == DynamicConditionTypeEnum.OR_GROUP || configDO.getType() == DynamicConditionTypeEnum.AND_GROUP)){
            throw new DWBusinessException("Cannot parse from config to Dynamic Condition Group");
        }
        DynamicGroupConditionDTO groupConditionDTO = new DynamicGroupConditionDTO();
        groupConditionDTO.setType(configDO.getType());
        List<DynamicConditionDTO> conditionDTOs = new ArrayList<>();
        // Each child goes through DynamicConditionDTO.parseFromDO with the same constantMap, so
        // all nested conditions resolve constants from one map, and the order of the children is
        // kept.
        for(DynamicConditionConfigDO conditionItemDO: configDO.getItems()){
            conditionDTOs.add(DynamicConditionDTO.parseFromDO(conditionItemDO, constantMap));
        }
        groupConditionDTO.setItems(conditionDTOs);
        return groupConditionDTO;
    }
}
