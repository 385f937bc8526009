package com.drarenor.athena.atdm.action.gateway;

import java.util.List;
import java.util.Map;

/***
 * Forecast Smart Service Interface Class
 */
public interface ForecastingIntelligenceService {
    /***
     * Forecast Smart Execution Data Testing Theme Map Service
     * @param queryObj
     * @return
     */
    Map<String, Object> taskaction(Map queryObj,  Map executeContext, Map action, List<Map> fectchedDataSource);

    /***
     * Forecast Smart Perform Theme Map Manual Task Cancellation
     * @param queryObj
     * @return
     */
    Map<String, Object> taskSubmit(Map queryObj,  Map executeContext, Map action, Map attachAction);
}
