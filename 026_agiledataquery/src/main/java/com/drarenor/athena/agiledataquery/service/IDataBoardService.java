/*
 * Declares add, query and remove operations for data board configurations and their questions.
 */
package com.drarenor.athena.agiledataquery.service;

import com.drarenor.athena.agiledataquery.model.dataBoard.DataBoardConfig;
import com.drarenor.athena.agiledataquery.model.dataCollect.QueryConfigDTO;

public interface IDataBoardService {
    Object postAddDataBoardConfig(DataBoardConfig config) throws Exception;

    /**
     * The no-argument form takes no filter; the overload below takes a question_board_code.
     */
    Object getQueryDataBoardConfig() throws Exception;
    Object getQueryDataBoardConfig(String question_board_code) throws Exception;

    /**
     * Unlike its neighbours, declares no checked exception.
     */
    Object postQueryBoardStep(String questionCode);

    Object postQueryBoardById(String id) throws Exception;
    Object postQueryDataBoardConfig(QueryConfigDTO queryConfigDTO) throws Exception;

    /**
     * Removal is by board code here and by question code in the next method.
     */
    Object postRemoveDataBoardConfig(String question_board_code) throws Exception;

    Object postRemoveDataBoardQuestion(String question_code) throws Exception;
}
