/*
 * Declares three intention lookups, each taking one command id and returning Object.
 */
package com.drarenor.athena.knowledgegraph.service;

import com.drarenor.app.service.DWService;

public interface ICommandService extends DWService {
    Object getQueryCommandIntentions(String commandId) throws Exception;

    Object getDataSetCommandIntentions(String commandId) throws Exception;

    Object getQueryAllCommandIntentions(String commandId) throws Exception;
}
