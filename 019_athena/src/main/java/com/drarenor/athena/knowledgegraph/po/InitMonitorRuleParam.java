package com.drarenor.athena.knowledgegraph.po;

import java.util.Collection;
import lombok.Data;

@Data
public class InitMonitorRuleParam {

    private String appCode;

    private Collection ruleIdList;

    private Collection tenantIds;
}
