/*
 * Chained-setter bean of an application and env with its TenantUser list, plus two separate raw
 * JSONObject template lists, adTemplateList and ucAdTemplateList.
 */
package com.drarenor.athena.athenadeployer.dto.deployer;

import com.drarenor.athena.athenadeployer.domain.TenantUser;
import java.util.List;
import com.alibaba.fastjson.JSONObject;
import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class RecordAdTemplateTenantDto {
    private String application;
    private List<TenantUser> tenantUsers;
    private String env;
    private List<JSONObject> adTemplateList;
    private List<JSONObject> ucAdTemplateList;
}
