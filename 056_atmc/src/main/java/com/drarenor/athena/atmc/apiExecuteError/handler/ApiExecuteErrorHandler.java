package com.drarenor.athena.atmc.apiExecuteError.handler;

import com.drarenor.athena.atmc.domain.apiExecuteError.ApiExecuteErrorInfo;

import java.util.List;

/**
 * ApiExecuteErrorHandler
 */
public interface ApiExecuteErrorHandler {

    /**
     * keys of the api execute errors this handler takes
     */
    List<String> getSupportKeyList();

    /**
     * Called for an api execute error whose key is in getSupportKeyList.
     */
    void handle(ApiExecuteErrorInfo apiExecuteErrorInfo);
}
