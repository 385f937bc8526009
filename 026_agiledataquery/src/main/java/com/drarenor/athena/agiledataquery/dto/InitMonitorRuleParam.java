/*
 * Names a tenant and an app, with rule ids and tenant ids as raw collections of any element type.
 */
package com.drarenor.athena.agiledataquery.dto;

import java.util.Collection;
import lombok.Data;

@Data
public class InitMonitorRuleParam {

    private String tenantId;

    private String appCode;

    private Collection ruleIdList;

    private Collection tenantIds;
}
