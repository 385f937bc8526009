/*
 * Accepts error-exception summary submissions and hands them straight to
 * ErrorSummaryManagementProcessor.
 */
package com.drarenor.athena.itsys.api.service.impl;

import com.drarenor.athena.itsys.api.service.IErrorSummaryService;
import com.drarenor.athena.itsys.api.service.processor.ErrorSummaryManagementProcessor;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * 错误异常汇总服务
 */
public  class ErrorSummaryService implements IErrorSummaryService {

    /**
     * Does all the work of postSubmit; this class adds no logic.
     */
    @Autowired
    private ErrorSummaryManagementProcessor errorSummaryManagementProcessor;
    /**
     * 异常数据录入
     */
    @Override
    public Map<String, Object> postSubmit(String data, String language, String appId) throws Exception {
        // Arguments pass through unchanged, and the processor's map and exceptions go back to the
        // caller.
        return errorSummaryManagementProcessor.execute(data,language,appId);
    }
}
