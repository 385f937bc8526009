package com.drarenor.athena.datamap.povo.monitorrule;

import com.drarenor.athena.domain.monitorRule.tenant.DynamicConditionTypeEnum;
import lombok.Data;

@Data
public class DynamicConditionDTO {

    private DynamicConditionTypeEnum type;
}
