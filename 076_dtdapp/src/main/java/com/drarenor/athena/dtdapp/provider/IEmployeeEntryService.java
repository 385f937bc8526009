/*
 * Declares three EAI services over employee entry records: one for create, one for update and one
 * for query. Each is bound by its EAIService id, takes a string map of parameters plus a raw
 * string body, and returns a DWEAIResult.
 */
package com.drarenor.athena.dtdapp.provider;

import com.drarenor.app.container.exceptions.DWException;
import com.drarenor.app.service.DWEAIResult;
import com.drarenor.app.service.DWService;
import com.drarenor.app.service.eai.EAIService;

import java.util.Map;

/**
 * The query method declares only DWException, while create and update declare the broader
 * Exception.
 */
public interface IEmployeeEntryService extends DWService {

    /**
     * 員工入職信息檔案 新增
     * @param params
     * @param body
     */
    @EAIService(id = "demo.employee.entry.info.create")
    DWEAIResult postCreateEmployeeEntryInfo(Map<String, String> params, String body) throws Exception;


    /**
     * 員工入職信息檔案 更新
     * @param params
     * @param body
     */
    @EAIService(id = "demo.employee.entry.info.update")
    DWEAIResult postUpdateEmployeeEntryInfo(Map<String, String> params, String body) throws Exception;

    /**
     * 員工入職信息檔案 查詢
     * @param params
     * @param body
     */
    @EAIService(id = "demo.employee.entry.info.get")
    DWEAIResult getEmployeeEntryInfo(Map<String, String> params, String body) throws DWException;
}
