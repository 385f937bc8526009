package com.drarenor.athena.domain.monitorRule.tenant;

import lombok.Data;

@Data
public class IntoDynamicConditionDO {

    private Object items;

    private String targetColumn;
}
