/*
 * Declares execution-record operations: a paged listing built from an ExecuteRecordRequest and
 * returned as a raw fastjson JSONObject, a manual run from a ManualExecuteRequest, and job
 * deletion by code.
 */
package com.drarenor.athena.agiledataquery.synonym.service;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.agiledataquery.synonym.domain.ExecuteRecordRequest;
import com.drarenor.athena.agiledataquery.synonym.domain.ManualExecuteRequest;

import java.io.IOException;

public interface ExecuteRecordService {

     /**
      * 获取分页列表
      * @param request
      * @return
      */
     JSONObject list(ExecuteRecordRequest request) throws IOException;

     void manual(ManualExecuteRequest request) throws Exception;


     void deleteJob(String code);
}
