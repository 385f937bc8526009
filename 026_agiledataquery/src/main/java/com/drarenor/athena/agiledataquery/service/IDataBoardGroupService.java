/*
 * Declares add, remove and query operations for data board group configurations.
 */
package com.drarenor.athena.agiledataquery.service;

import com.drarenor.athena.agiledataquery.model.dataBoard.DataBoardGroupConfig;
import com.drarenor.athena.agiledataquery.model.dataCollectGroup.DelConfigDTO;
import com.drarenor.athena.agiledataquery.utils.DWBusinessException;

import java.util.List;

public interface IDataBoardGroupService {
    /**
     * Adds a batch of configs in one call and declares no checked exception.
     */
    Object postAddDataBoardGroupConfig(List<DataBoardGroupConfig> configs);

    Object postRemoveDataBoardGroupConfig(DelConfigDTO delConfigDTO) throws Exception;

    /**
     * Every exception listed is covered by Exception, so callers need only catch Exception.
     */
    Object getQueryDataBoardGroupConfig() throws DWBusinessException, NoSuchFieldException, IllegalAccessException, Exception;
}
