/*
 * Bundles synonyms, standard parameters, noun knowledge and habit knowledge as loose JSON objects,
 * together with the current tenant, its users, a version and an appCode, for one push; Lombok
 * generates the accessors.
 */
package com.drarenor.athena.athena_deployer_service.http.scrumbi.dto;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athena_deployer_service.domain.TenantUser;

import java.util.List;

import lombok.Data;

@Data
public class PushSynonymDto {
    private String currTenantId;
    private List<TenantUser> tenantUsers;
    private String version;
    private String appCode;
    private List<JSONObject> synonyms;
    private List<JSONObject> standardParams;
    private List<JSONObject> nounKnowledge;
    private List<JSONObject> habitKnowledge;
}
