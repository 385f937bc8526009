/*
 * Declares metric calls, all returning an untyped Object: data sources looked up by tenant and
 * code or by a code list, query schemas by code list, and business data by tenant, product and
 * codes.
 */
package com.drarenor.athena.knowledgegraph.service;

import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.app.service.DWService;

import java.util.List;

public interface IMetricService extends DWService {
    Object postMetricDataSource(String tenantCode, String code) throws Exception;

    Object postMetricDataSource(List<String> codeList) throws DWBusinessException;

    /**
     * Also declares two reflection exceptions besides DWBusinessException, so callers must handle
     * or rethrow all three.
     */
    Object postMetricQuerySchema(List<String> codeList) throws DWBusinessException, NoSuchFieldException, IllegalAccessException;

    Object postMetricBusinessByCode(String tenantCode, String productCode, List<String> codeList) throws DWBusinessException;
}
