/*
 * Declares the monitor operations calls. Most take a service domain, a path and header strings,
 * and they come in pairs that differ only by an extra request body. Through these calls a client
 * posts monitor info, backtracks by date, gets or sets the page size, reads a monitor rule and
 * obtains user tokens.
 */
package com.drarenor.athena.cdme.provider;

import com.alibaba.fastjson.JSONArray;
import com.drarenor.app.service.AllowAnonymous;
import com.drarenor.app.service.DWService;
import com.drarenor.athena.cdme.pojo.vo.SyncRuleInfoVo;

import java.util.Map;

public interface IMonitorOpsService extends DWService {

    JSONArray postMonitorInfo(String serviceDomain, String path, Map<String, String> headers, String requestBody);

    /**
     * Overloaded by arity: adding changeid selects this variant, and leaving it out selects the
     * one without it.
     */
    String postBacktrackDate(String serviceDomain, String path, Map<String, String> headers, String requestBody, String changeid);

    String postBacktrackDate(String serviceDomain, String path, Map<String, String> headers, String requestBody);

    @AllowAnonymous
    String getTestUserToken(String usename);

    @AllowAnonymous
    String getSecureUserToken(String username, String pass);

    /**
     * The page size is passed boxed, so a null Integer can reach the implementation.
     */
    String postSetPageSize(String serviceDomain, String path, Map<String, String> headers, Integer pageSize);

    String postSetPageSize(String serviceDomain, String path, Map<String, String> headers, Integer pageSize, String requestBody);

    Integer postGetPageSize(String serviceDomain, String path, Map<String, String> headers);

    SyncRuleInfoVo postGetMonitorRule(String serviceDomain, String path, Map<String, String> headers);

    SyncRuleInfoVo postGetMonitorRule(String serviceDomain, String path, Map<String, String> headers, String requestBody);
}
