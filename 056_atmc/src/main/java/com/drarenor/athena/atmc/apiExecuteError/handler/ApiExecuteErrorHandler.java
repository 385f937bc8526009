package com.drarenor.athena.atmc.apiExecuteError.handler;

/**
 * ApiExecuteErrorHandler
 */
public interface ApiExecuteErrorHandler {

}
