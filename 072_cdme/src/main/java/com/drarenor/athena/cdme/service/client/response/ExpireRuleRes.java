/*
 * Ids of the detection rules whose application has expired.
 */
package com.drarenor.athena.cdme.service.client.response;

import java.util.List;

import lombok.Data;

/**
 * 到期应用的侦测规则 id
 */
@Data
public class ExpireRuleRes {

    private List<String> ruleIds;
}
