/*
 * Holds lists of application names and tenant ids, a JSON of node keys and two version strings, in
 * a Lombok bean whose setters chain.
 */
package com.drarenor.athena.athena_deployer_service.domain.param;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

@Data
@NoArgsConstructor
@Accessors(chain = true)
public class Application2CommonRelationParam {

    private List<String> applicationList;

    private JSONObject neo4jNodeKeyJson;

    private String applicationVersion;

    private String commonVersion;

    private List<String> tenantIdList;
}
