/*
 * Authority configuration for an app: the AppVO, its token and type, a tenant id, lists of limited
 * and excluded tenant ids, and lists of ActionVO and ModuleVO entries.
 */
package com.drarenor.athena.kg.authority;

import java.util.List;
import lombok.Data;

@Data
public class AuthorityConfigVO {

    private String appId;

    private List<String> excludedTenantIdList;

    private List<ActionVO> actions;

    private List<ModuleVO> modules;

    private String tenantId;

    private List<String> limitedTenantIdList;

    private String appToken;

    private String type;

    private AppVO app;
}
