/*
 * Declares add, remove and query of data board group configs. Add takes a list of
 * DataBoardGroupConfig, remove takes a DelConfigDTO, and the query takes no arguments.
 */
package com.drarenor.athena.knowledgegraph.service;

import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.app.container.exceptions.DWException;
import com.drarenor.app.service.DWService;
import com.drarenor.athena.kg.report.hz.model.dataCollectGroup.DelConfigDTO;
import com.drarenor.athena.knowledgegraph.dto.report.dataBoard.DataBoardGroupConfig;

import java.util.List;

public interface IDataBoardGroupService extends DWService {


    Object postAddDataBoardGroupConfig(List<DataBoardGroupConfig> config) throws DWException;

    Object postRemoveDataBoardGroupConfig(DelConfigDTO config) throws Exception;

    /**
     * Because Exception itself is in the throws list, callers must catch or declare Exception, not
     * just the narrower types listed beside it.
     */
    Object getQueryDataBoardGroupConfig() throws DWBusinessException, NoSuchFieldException, IllegalAccessException, Exception;

}
