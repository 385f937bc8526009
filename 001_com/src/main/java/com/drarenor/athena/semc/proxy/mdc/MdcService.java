/*
 * Contract for MDC lookups of a tenant's product companies, for building a DMC client, and for
 * taking the rows gathered by an Excel sync-read listener.
 */
package com.drarenor.athena.semc.proxy.mdc;

import com.alibaba.excel.event.SyncReadListener;
import com.drarenor.athena.semc.proxy.mdc.model.TenantProductOperationDTO;
import com.drarenor.dap.middleware.dmc.DMC;

import java.util.List;

public interface MdcService {

    List<TenantProductOperationDTO> getTenantProductOperationList(String tenantId, String productCode);

    DMC buildDmc();

    <T> List<T> doReadSync(SyncReadListener listener);
}
