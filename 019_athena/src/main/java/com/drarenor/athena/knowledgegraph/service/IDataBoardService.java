/*
 * Declares data board config operations: adding a DataBoardConfig, querying all configs, by board
 * id or by a QueryConfigDTO, reading a board's steps or the board itself, and removing a config or
 * a board's question.
 */
package com.drarenor.athena.knowledgegraph.service;

import com.drarenor.app.service.DWService;
import com.drarenor.athena.kg.report.hz.model.dataCollect.QueryConfigDTO;
import com.drarenor.athena.knowledgegraph.dto.report.dataBoard.DataBoardConfig;

public interface IDataBoardService extends DWService {


    Object postAddDataBoardConfig(DataBoardConfig config) throws Exception;

    Object getQueryDataBoardConfig() throws Exception;

    Object getQueryDataBoardConfig(String boardId) throws Exception;

    /**
     * The only member that declares no checked exception.
     */
    Object postQueryBoardStep(String boardId);

    Object postQueryBoardById(String boardId) throws Exception;

    Object postQueryDataBoardConfig(QueryConfigDTO config) throws Exception;

    Object postRemoveDataBoardConfig(String collectId) throws Exception;

    Object postRemoveDataBoardQuestion(String boardId) throws Exception;
}
