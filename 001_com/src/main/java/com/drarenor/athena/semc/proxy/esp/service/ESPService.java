package com.drarenor.athena.semc.proxy.esp.service;

import com.drarenor.athena.semc.dto.PageInfo;

import java.util.Map;

/**
 * Calls external ESP services and returns only the parameter part of the response's std_data.
 */
public interface ESPService {

    /**
     * ESP API Call
     * @param eaiSysName subsysname
     * @param eaiSysUid eaiSysUid
     * @param serviceName servicename
     * @param extHeader headers
     * @param parameter parameter
     * @param queryCondition all | info
     * @param pageInfo pageInfo
     * @return new HashMap<String, Object>(){
     *         {
     *             value (set)
     *         }
     *     }
     */
    Map<String, Object> queryByEsp(String eaiSysName, String eaiSysUid, String serviceName, Map<String, String> extHeader, Map<String, Object> parameter, String queryCondition, PageInfo pageInfo);

}
