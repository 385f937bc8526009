/*
 * Typed datamap reply whose response field is parsed into a single TenantEntity object.
 */
package com.drarenor.athena.knowledgegraph.po.dap;

import com.drarenor.athena.knowledgegraph.domain.TenantEntity;
import com.drarenor.athena.knowledgegraph.dto.apimgmt.ApiAdvanceSearchInfo;
import java.util.List;
import lombok.Data;

@Data
public class RespTenantEntity {

    private TenantEntity response;
}
