/*
 * A Lombok holder for one action parameter: a name, a type enum, a plain value and a formula
 * config. parseFromDO copies a config DO through a fastjson round trip, so only properties whose
 * names match carry over.
 */
package com.drarenor.athena.knowledgegraph.rule.model;

import com.alibaba.fastjson.JSON;
import com.drarenor.athena.domain.monitorRule.product.ActionParamConfigDO;
import com.drarenor.athena.domain.monitorRule.product.ActionParamFormulaConfigDO;
import com.drarenor.athena.domain.monitorRule.product.ActionParamTypeEnum;
import lombok.Data;

@Data
public class ActionParamDTO {

    private String name;

    private ActionParamTypeEnum type;

    private String value;

    private ActionParamFormulaConfigDO formula;

    public static ActionParamDTO parseFromDO(ActionParamConfigDO configDO) {
        return JSON.parseObject(JSON.toJSONString(configDO), ActionParamDTO.class);
    }
}
