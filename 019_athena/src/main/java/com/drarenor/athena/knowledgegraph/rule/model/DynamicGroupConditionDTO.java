/*
 * Builds an AND or OR condition group from a tenant condition config. The parsed child conditions
 * are kept in items.
 */
package com.drarenor.athena.knowledgegraph.rule.model;

import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.athena.domain.monitorRule.tenant.DynamicConditionConfigDO;
import com.drarenor.athena.domain.monitorRule.tenant.DynamicConditionTypeEnum;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DynamicGroupConditionDTO extends DynamicConditionDTO{

    private List<DynamicConditionDTO> items;

    public List<DynamicConditionDTO> getItems() {
        return items;
    }

    public void setItems(List<DynamicConditionDTO> items) {
        this.items = items;
    }

    public static DynamicGroupConditionDTO parseFromDO(DynamicConditionConfigDO configDO, Map constantMap) throws DWBusinessException {
        // Only the two group types are accepted. Any other type, such as SINGLE, throws here
        // instead of producing a group.
        if(configDO.getType() != DynamicConditionTypeEnum.OR_GROUP && configDO.getType() != DynamicConditionTypeEnum.AND_GROUP){
            throw new DWBusinessException("Cannot parse from config to Dynamic Condition Group");
        }
        DynamicGroupConditionDTO groupConditionDTO = new DynamicGroupConditionDTO();
        groupConditionDTO.setType(configDO.getType());
        List<DynamicConditionDTO> conditionDTOs = new ArrayList<>();
        // Each child config is passed, in order, to DynamicConditionDTO.parseFromDO with the same
        // constant map. A failing child aborts the whole group. A null item list fails here with
        // NullPointerException.
        for (DynamicConditionConfigDO conditionItemDO : configDO.getItems()) {
            conditionDTOs.add(DynamicConditionDTO.parseFromDO(conditionItemDO, constantMap));
        }
        groupConditionDTO.setItems(conditionDTOs);
        return groupConditionDTO;
    }
}
