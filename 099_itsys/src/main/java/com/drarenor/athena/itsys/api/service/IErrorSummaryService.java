/*
 * Service contract for submitting error-exception summary data, tagged with a language and app id;
 * the call is allowed anonymously.
 */
package com.drarenor.athena.itsys.api.service;

import com.drarenor.app.service.AllowAnonymous;
import com.drarenor.app.service.DWService;

import java.util.Map;

public interface IErrorSummaryService extends DWService {
    /**
     * 错误异常汇总服务
     */
    @AllowAnonymous
    public Map<String, Object> postSubmit(String data,String language,String appId) throws Exception;

}
