/*
 * Carries an appCode with raw lists of rule ids and tenant ids, whose element types are not
 * declared.
 */
package com.drarenor.athena.knowledgegraph.po;

import java.util.Collection;
import java.util.List;
import lombok.Data;

@Data
public class InitMonitorRuleParam {

    private String appCode;

    private List ruleIdList;

    private List tenantIds;
}
