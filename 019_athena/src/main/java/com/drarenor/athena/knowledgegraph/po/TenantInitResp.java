/*
 * Holds a tenant initialization result as a Lombok data object: template tenant records and their
 * ids, application relations, a message and a short flag.
 */
package com.drarenor.athena.knowledgegraph.po;

import com.drarenor.athena.domain.core.app.ApplicationRelation;
import com.drarenor.athena.knowledgegraph.domain.config.ProductTemplateTenant;
import lombok.Data;

import java.util.List;

@Data
public class TenantInitResp {
    private List<ProductTemplateTenant> templateTenants;
    private List<ApplicationRelation> relations;

    private String msg;

    private List<String>  templateTenantIds;
    private Short flag;
}
