/*
 * Declares metric lookups by codes or by app code and code, returning untyped Object results, plus
 * business types taken from a ReportSceneDTOs.
 */
package com.drarenor.athena.agiledataquery.service;

import com.drarenor.athena.agiledataquery.dto.ReportSceneDTOs;
import com.drarenor.athena.agiledataquery.utils.DWBusinessException;

import java.util.List;

public interface IMetricService {

    Object metricDataSource(String appCode, String code) throws Exception;
    /**
     * The list overload also declares NoSuchFieldException and IllegalAccessException, which
     * callers must handle besides DWBusinessException.
     */
    Object metricDataSource(List<String> codes) throws DWBusinessException, NoSuchFieldException, IllegalAccessException;
    Object metricQuerySchema(List<String> codes) throws DWBusinessException, NoSuchFieldException, IllegalAccessException;
    Object metricBusinessByCode(String type, String status, List<String> codes) throws DWBusinessException;
    List<Object> getBusinessType(ReportSceneDTOs reportSceneDTOs);

}
