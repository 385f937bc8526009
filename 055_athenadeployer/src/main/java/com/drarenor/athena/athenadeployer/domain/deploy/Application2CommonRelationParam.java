/*
 * Groups application names, tenant ids, node keys and two version strings; Lombok setters return
 * this instance, so calls chain.
 */
package com.drarenor.athena.athenadeployer.domain.deploy;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class Application2CommonRelationParam {
    private List<String> applicationList;
    private JSONObject neo4jNodeKeyJson;
    private String applicationVersion;
    private String commonVersion;
    private List<String> tenantIdList;
}
